/*
 * Runs the home screen, where seven image buttons lead to sticker creation, the pack list, help,
 * privacy, rating, sharing and more apps, while banner and interstitial ads are rebuilt on every
 * resume. onCreate starts IntroActivity when the isAlreadyShown preference reads true or is
 * absent, picks a temp.jpg path, and wires the buttons. Creating a sticker opens a dialog that
 * either starts the camera or the gallery for a result, handled in onActivityResult, or goes
 * straight to the text path. The static isTextStickerChosen flag and AppState.selectedImageUri
 * record which choice was made. Several buttons finish this activity after starting the next one.
 */
package minovan.textstickers.personalstickers.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.facebook.ads.CacheFlag;
import com.facebook.ads.Ad;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.util.EnumSet;

import minovan.textstickers.personalstickers.R;
import minovan.textstickers.personalstickers.common.AdUnitIds;
import minovan.textstickers.personalstickers.common.AppState;
import minovan.textstickers.personalstickers.maker.StickerPackListActivity;

public class MainActivity extends Activity implements InterstitialAdListener
{

	ImageView createStickerButton;
	ImageView addStickerButton;
	ImageView howToUseButton;
	ImageView privacyButton;
	ImageView rateButton;
	ImageView shareButton;
	ImageView moreButton;

	LinearLayout bannerContainer;

	/**
	 * Target file the camera writes into through a FileProvider URI. It is chosen once in
	 * onCreate: on external storage when that is mounted, else in app-private storage.
	 */
	File tempImageFile;
	Uri imageUri;


	/**
	 * Static, so it outlives this activity's finish(). It is true after the Text Sticker option
	 * and false after a camera or gallery result.
	 */
	public static boolean isTextStickerChosen;

	AdView adView;
	LinearLayout container;

	private InterstitialAd interstitialAd;
	private com.facebook.ads.InterstitialAd facebookInterstitial;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results fall through and change nothing, including a cancelled
		// intro.
		if (resultCode == RESULT_OK)
		{
			Intent intent;
			switch (requestCode)
			{
				// Camera result: the photo is in tempImageFile, so selectedImageUri is cleared,
				// while the gallery branch below sets it to the picked Uri.
				case 1:
					isTextStickerChosen = false;
					AppState.selectedImageUri = null;
					intent = new Intent(MainActivity.this, ShapeCropActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("isFromMain", true);
					startActivity(intent);
					finish();

					break;
				case 2:
					isTextStickerChosen = false;
					// ACTION_PICK returns the chosen image as the result's data Uri.
					imageUri = data.getData();
					AppState.selectedImageUri = imageUri;
					intent = new Intent(MainActivity.this, ShapeCropActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("isFromMain", true);
					startActivity(intent);
					finish();

					break;
				case 1114:
					// Intro finished
					SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
					if (!prefs.getBoolean("isAlreadyShown", false))
					{
						SharedPreferences.Editor editor = prefs.edit();
						editor.putBoolean("isAlreadyShown", false);
						editor.commit();
					}
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_main);

		// Installs a VM policy built with no detections enabled, replacing the policy that was
		// active for the process.
		StrictMode.VmPolicy vmPolicy = new StrictMode.VmPolicy.Builder().build();
		StrictMode.setVmPolicy(vmPolicy);

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		// The default of true means a fresh install, with no stored value, opens the intro. It is
		// requested with code 1114 so its completion comes back to onActivityResult.
		if (prefs.getBoolean("isAlreadyShown", true))
		{
			Intent intent = new Intent(MainActivity.this, IntroActivity.class);
			startActivityForResult(intent, 1114);
		}

		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state))
		{
			// Example: with storage mounted the file is temp.jpg at the root of external storage;
			// otherwise it is temp.jpg under getFilesDir().
			tempImageFile = new File(Environment.getExternalStorageDirectory(), "temp.jpg");
		}
		else
		{
			tempImageFile = new File(getFilesDir(), "temp.jpg");
		}

		container = (LinearLayout) findViewById(R.id.last);
		container.setOrientation(LinearLayout.VERTICAL);
		bannerContainer = (LinearLayout) findViewById(R.id.banner_container);
		createStickerButton = (ImageView) findViewById(R.id.createsticker);
		addStickerButton = (ImageView) findViewById(R.id.addsticker);
		howToUseButton = (ImageView) findViewById(R.id.howtouse);
		privacyButton = (ImageView) findViewById(R.id.privacy);
		rateButton = (ImageView) findViewById(R.id.rate);
		shareButton = (ImageView) findViewById(R.id.share);
		moreButton = (ImageView) findViewById(R.id.more);

		privacyButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{

				Intent i = new Intent(MainActivity.this, PrivacyActivity.class);
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
				finish();
			}
		});
		rateButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// A market: URI built from this package name opens the app's own store listing.
				final Uri uri = Uri.parse("market://details?id=" + getPackageName());
				Intent i = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(i);
			}
		});
		shareButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// Any failure while building or launching the chooser is caught and ignored, so
				// the button then does nothing.
				try
				{
					Intent i = new Intent(Intent.ACTION_SEND);
					i.setType("text/plain");
					i.putExtra(Intent.EXTRA_SUBJECT, "Sticker Maker - Personal Sticekrs Creator");
					String sAux = "Download Sticker Maker - Personal Sticekrs Creator app From   - https://play.google.com/store/apps/details?id=" + getPackageName();
					i.putExtra(Intent.EXTRA_TEXT, sAux);
					startActivity(Intent.createChooser(i, "Share Application"));
				}
				catch (Exception e)
				{
				}
			}
		});
		moreButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(
						"http://developer.example/advert/morebydeveloper_view.php?a=" + getPackageName()));
				startActivity(i);
			}
		});
		createStickerButton.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View view)
			{
				final CharSequence[] options = {"Capture Photo", "Choose from Gallery", "Text Sticker"};
				AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
				builder.setTitle("Select Image From...!");
				// Items are matched by their label text, so renaming an entry in options also
				// requires changing the matching comparison.
				builder.setItems(options, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int item)
					{
						if (options[item].equals("Capture Photo"))
						{
							try
							{
								Thread.sleep(500);
							}
							catch (InterruptedException e)
							{
								e.printStackTrace();
							}

							// The authority is the package name plus .provider and must match the
							// FileProvider declared for the app. The camera writes into
							// tempImageFile and reports back with code 1.
							Uri photoURI = FileProvider.getUriForFile(MainActivity.this, getApplicationContext().getPackageName() + ".provider", tempImageFile);
							Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
							startActivityForResult(intent, 1);
						}
						else if (options[item].equals("Choose from Gallery"))
						{
							Intent intent = new Intent(
									Intent.ACTION_PICK,
									MediaStore.Images.Media.EXTERNAL_CONTENT_URI
							);
							startActivityForResult(intent, 2);
						}
						else
						{
							isTextStickerChosen = true;
							// The text path needs no image, so it skips the result round trip and
							// moves on at once, finishing this screen.
							Intent i = new Intent(MainActivity.this, BackgroundEraserActivity.class);
							i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(i);
							finish();

							dialog.dismiss();
						}
					}
				});
				builder.show();
			}
		});
		addStickerButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{

				Intent i = new Intent(MainActivity.this, StickerPackListActivity.class);
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
				finish();
			}
		});
		howToUseButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{

				Intent i = new Intent(MainActivity.this, HowtoUse.class);
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
				// Show a loaded interstitial, the Facebook one first
				if (facebookInterstitial != null && facebookInterstitial.isAdLoaded())
				{
					facebookInterstitial.show();
				}
				else if (interstitialAd != null && interstitialAd.isLoaded())
				{
					interstitialAd.show();
				}

				finish();
			}
		});
	}

	@Override
	public void onDestroy()
	{
		// Only the AdMob banner is destroyed here. The Facebook interstitial is released in
		// onInterstitialDismissed or on the next onResume.
		if (adView != null)
		{
			adView.destroy();
			adView = null;
		}
		Log.e("Banner", "Destroy");
		super.onDestroy();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		container.removeAllViews();
		if (adView != null)
		{
			adView.destroy();
			adView = null;
		}

		// The previous banner is destroyed and the container emptied before this new SMART_BANNER
		// is added, so the container holds a single banner.
		adView = new AdView(this);
		adView.setAdSize(AdSize.SMART_BANNER);
		adView.setAdUnitId(AdUnitIds.bannerAdUnitId);
		AdRequest adRequest =
				new AdRequest.Builder()
						.build();

		container.addView(adView);
		adView.loadAd(adRequest);

		// A new InterstitialAd object is made on each resume, so the one the How to Use button may
		// show comes from the latest load.
		interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdUnitId(AdUnitIds.interstitialAdUnitId);
		if (!interstitialAd.isLoading() && !interstitialAd.isLoaded())
		{
			AdRequest adRequestint =
					new AdRequest.Builder()
							.build();
			interstitialAd.loadAd(adRequestint);
		}

		// The previous Facebook interstitial is destroyed before it is replaced; the field may
		// already be null if onInterstitialDismissed ran.
		if (facebookInterstitial != null)
		{
			facebookInterstitial.destroy();
			facebookInterstitial = null;
		}

		facebookInterstitial = new com.facebook.ads.InterstitialAd(this, AdUnitIds.facebookInterstitialPlacementId);
		facebookInterstitial.setAdListener(this);
		// Loads with CacheFlag.VIDEO and reports to this activity as its listener.
		facebookInterstitial.loadAd(EnumSet.of(CacheFlag.VIDEO));
	}





	/**
	 * Destroys and nulls the shown ad. While it is null, the How to Use button falls back to the
	 * AdMob interstitial until the next onResume creates a new one.
	 */
	@Override
	public final void onInterstitialDismissed(Ad ad)
	{
		facebookInterstitial.destroy();
		facebookInterstitial = null;
	}

}
