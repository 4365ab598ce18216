/*
 * Builds a first-run intro of two to four slides on the material-intro library and holds the user
 * on a setup slide until that setup is done. onCreate always adds a welcome slide and a closing
 * slide. Between them it adds a battery-optimization slide and a storage-permission slide, each
 * only while that setting is still missing. The page listener locks forward movement on any middle
 * slide, and onActivityResult and onRequestPermissionsResult lift the lock and advance once the
 * user has acted, through a policy from setNavigationState. requestStoragePermission is static and
 * takes any Activity, so the request and its code 1 are the same wherever it is called.
 */
package minovan.textstickers.personalstickers.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.heinrichreimersoftware.materialintro.app.NavigationPolicy;
import com.heinrichreimersoftware.materialintro.slide.SimpleSlide;

import minovan.textstickers.personalstickers.R;

public class IntroActivity extends com.heinrichreimersoftware.materialintro.app.IntroActivity
{

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// The library's back button is hidden, and onBackPressed below swallows the back key as
		// well.
		backButton.setVisibility(View.INVISIBLE);

		SimpleSlide.Builder welcomeSlide = new SimpleSlide.Builder()
				.title("Welcome to Sticker Maker for Whatsapp!!!")
				.description("now Create, Add and Share your own personal WhatsApp sticker packs.");
		welcomeSlide.image(R.drawable.stickermakerlogo);
		welcomeSlide.background(R.color.colorAccent);
		addSlide(welcomeSlide.a().build());

		// isBatteryOptimizationIgnored already returns true below API 23, so the version test
		// repeats that guard for the settings action used in the click listener.
		if (!isBatteryOptimizationIgnored() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		{
			SimpleSlide.Builder optimizationSlide = new SimpleSlide.Builder()
					.title("Disable App Optimization!!!")
					.description("In order for the app to work correctly, please disable the optimization for \"Sticker Maker for Whatsapp\" in system setting. \n\n click the below Button");
			optimizationSlide.background(R.color.colorAccent);
			SimpleSlide.Builder optimizationButtonSlide = optimizationSlide.a().buttonCtaLabel("Let's Do It");
			optimizationButtonSlide.buttonCtaClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					Intent intent = new Intent();
					intent.setAction(android.provider.Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
					// 4113 is matched in onActivityResult, which ignores the settings screen's
					// result code and reads the exemption state afterwards instead.
					startActivityForResult(intent, 4113);
				}
			});
			addSlide(optimizationButtonSlide.build());
		}

		// The slide appears only while WRITE_EXTERNAL_STORAGE is missing, so a user who granted it
		// earlier goes straight from the previous slide to the last one.
		if ((android.support.v4.app.ActivityCompat.checkSelfPermission(IntroActivity.this,
				android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED))
		{
			SimpleSlide.Builder permissionSlide = new SimpleSlide.Builder()
					       .title("To Save and Fetch your stickers!!!")
					       .description("please allow the write and read storage permissions to create and save your custom stickers. \n\n click the below Button");
			permissionSlide.image(R.drawable.stickermakerlogo);
			permissionSlide.background(R.color.colorAccent);
			SimpleSlide.Builder permissionButtonSlide = permissionSlide.a().buttonCtaLabel("Grant Permissions");
			permissionButtonSlide.buttonCtaClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					IntroActivity.requestStoragePermission(IntroActivity.this);
				}
			});
			addSlide(permissionButtonSlide.build());
		}
		SimpleSlide.Builder readySlide = new SimpleSlide.Builder()
				.title("Ready to Create!!!")
				.description("Start creating your personal sticker packs!\n\n" +
						   "Please notice! Sticker packs created or loaded with the app require the app being installed on device.\n\n" +
						   "Uninstalling the app will cause of removing the sticker packs from your WhatsApp client " +
						   "and will be lost if they weren't shared.");
		readySlide.image(R.drawable.stickermakerlogo);
		readySlide.background(R.color.colorAccent);
		addSlide(readySlide.a().build());

		// Example with all four slides: positions 0 and 3 allow only going forward, and positions
		// 1 and 2 allow only going back. With just two slides no position is locked.
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener()
		{

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
			{
			}

			// A middle slide locks forward navigation. Only a successful exemption or a permission
			// grant (or refusal for good) unlocks it again, in onActivityResult or
			// onRequestPermissionsResult.
			@Override
			public void onPageSelected(int position)
			{
				// Slides between the first and the last one may only go back
				if (position > 0 && position != adapter.getCount() - 1)
					setNavigationState(false, true);
				else
					setNavigationState(true, false);
			}

		});
	}

	/**
	 * Left empty so the back key neither closes the intro nor moves between slides.
	 */
	@Override
	public void onBackPressed()
	{
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// Returning from the battery optimization settings
		if (requestCode == 4113 && isBatteryOptimizationIgnored())
		{
			// Forward is reopened only when the exemption is actually in place; coming back
			// without granting it leaves the slide locked until the button is pressed again.
			setNavigationState(true, false);
			nextSlide();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Code 1 is the one used by requestStoragePermission. grantResults[0] belongs to
		// READ_EXTERNAL_STORAGE, the first permission in that request. An interrupted request
		// gives empty results and changes nothing.
		if (requestCode == 1 && grantResults.length > 0)
		{
			// A refusal for good shows no rationale; asking again would be refused at once, so
			// the intro goes on as after a grant.
			if (grantResults[0] != PackageManager.PERMISSION_GRANTED && android.support.v4.app.ActivityCompat
					.shouldShowRequestPermissionRationale(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE))
			{
				// The dialog's only button asks again, and the slide stays locked until the
				// permission is granted or refused for good.
				AlertDialog dialog = new AlertDialog.Builder(IntroActivity.this)
						                .setPositiveButton("Let's Go", new DialogInterface.OnClickListener()
				                {
					                @Override
					                public void onClick(DialogInterface dialogInterface, int i)
					                {
						                IntroActivity.requestStoragePermission(IntroActivity.this);
					                }
				                })
						                .create();
				dialog.setTitle("Notice!");
				dialog.setMessage("Allowing storage permissions is crucial for the app to work. Please grant the permissions.");
				dialog.show();
			}
			else
			{
				setNavigationState(true, false);
				nextSlide();
			}
		}
	}

	/**
	 * The policy ignores the position it is given and answers with the two captured flags, so each
	 * call sets the rule for every slide until the next page change replaces it.
	 */
	private void setNavigationState(final boolean canGoForward, final boolean canGoBackward)
	{
		setNavigationPolicy(new NavigationPolicy()
		{
			public boolean canGoForward(int position)
			{
				return canGoForward;
			}

			public boolean canGoBackward(int position)
			{
				return canGoBackward;
			}
		});
	}

	/**
	 * Below API 23 it reports true without asking PowerManager, so the battery slide is never
	 * built there.
	 */
	private boolean isBatteryOptimizationIgnored()
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		{
			String packageName = this.getPackageName();
			PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
			return pm.isIgnoringBatteryOptimizations(packageName);
		}
		else
		{
			return true;
		}
	}

	/**
	 * Asks only while WRITE_EXTERNAL_STORAGE is missing, and then requests READ first and WRITE
	 * second under code 1, the order and code onRequestPermissionsResult relies on. When the
	 * permission is already held, nothing is requested and no result callback follows.
	 */
	public static void requestStoragePermission(Activity activity)
	{
		if (android.support.v4.app.ActivityCompat.checkSelfPermission(activity,
				android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
		{
			android.support.v4.app.ActivityCompat.requestPermissions(activity, new String[]{
					android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
		}
	}
}
