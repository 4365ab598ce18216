package minovan.textstickers.personalstickers.maker;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import minovan.textstickers.personalstickers.ui.MainActivity;

/**
 * Lists the sticker packs: each folder under files/Stickers, where the editor keeps its pack
 * folder, with the number of stickers in it. Back leads to MainActivity, which finished itself.
 */
public class StickerPackListActivity extends ListActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        List<String> packs = new ArrayList<>();
        File[] folders = new File(getFilesDir(), "Stickers").listFiles();
        if (folders != null) {
            for (File folder : folders) {
                if (folder.isDirectory()) {
                    String[] stickers = folder.list();
                    packs.add(folder.getName() + " (" + stickers.length + " stickers)");
                }
            }
        }
        setListAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, packs));
    }

    @Override
    public void onBackPressed() {
        Intent i = new Intent(StickerPackListActivity.this, MainActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
        finish();
    }
}
