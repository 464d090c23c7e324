/*
 * Full-screen swipe viewer for a list of saved video files, taken from saved state or from the
 * "extra_list", "extra_position" and "isCheck" extras. A ViewPager adapter builds one
 * VideoFragment per file path. updateCurrentFile derives currentFile and the Instagram user name
 * from the list entry at position. The share, repost and open-in-Instagram actions use those
 * values. Deleting goes through a bottom sheet and the adapter's removeItem. The activity result
 * carries "pos" only when hasChanged is set.
 */
package js.node.media.save.okhttp.http;

import android.graphics.Color;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import base.BaseActivity;

import app.media.util.MediaShareUtils;

import com.avalon.quicksave.R;
import com.avalon.quicksave.data.Secure;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.button.MaterialButton;

import app.list.VideoFragment;

import app.ui.SheetCancelClickListener;
import app.ui.PageChangeListener;

import model.MediaItem;

import java.io.File;
import java.util.ArrayList;

public class VideoViewActivity extends BaseActivity {

    public TextView userNameView;
    /**
     * Index into videoList that updateCurrentFile reads. It is written here only from the extras
     * or saved state.
     */
    public int position;
    public LinearLayout wallpaperLayout;
    /**
     * When true, the wallpaper and view-on-Instagram controls are hidden and file names are not
     * parsed for a user name.
     */
    public boolean isChecked;
    /**
     * File of the shown item, used by share, repost and delete.
     */
    public File currentFile;
    public boolean hasChanged;
    /**
     * Null when the file name does not contain the expected markers.
     */
    public String userName;
    public VideoPagerAdapter pagerAdapter;
    public ViewPager viewPager;
    public ArrayList<MediaItem> videoList;

    /**
     * Does nothing for a null or empty userName. Otherwise it opens the Secure.get(10) prefix plus
     * the user name in the Instagram package only, and if startActivity fails, for example because
     * the app is absent, it opens the Play Store page instead.
     */
    public void openInInstagram() {
        try {
            if (!(userName == null || userName.equals(""))) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(Secure.get(10) + userName));
                    intent.setPackage("com.instagram.android");
                    startActivity(intent);
                } catch (Exception e) {
                    MediaShareUtils.openInstagramPlayStore(this);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        if (this.hasChanged) {
            Intent intent = new Intent();
            // Sends the pager's current page, not the position field.
            intent.putExtra("pos", this.viewPager.getCurrentItem());
            setResult(RESULT_OK, intent);
        }
        getOnBackPressedDispatcher().onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_screen_video_view);
		try {
			// Saved state wins over the intent, so the list survives recreation. The keys match
			// onSaveInstanceState.
			if (savedInstanceState != null) {
				videoList = savedInstanceState.getParcelableArrayList("extra_list");
				position = savedInstanceState.getInt("extra_position", 0);
				isChecked = savedInstanceState.getBoolean("isCheck", false);
			} else {
				videoList = getIntent().getParcelableArrayListExtra("extra_list");
				position = getIntent().getIntExtra("extra_position", 0);
				isChecked = getIntent().getBooleanExtra("isCheck", false);
			}
			// An empty or missing list closes the screen before any view is set up.
			if (videoList == null || videoList.isEmpty()) {
				finish();
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
        try {
            getApplicationContext().getSharedPreferences("app_pref", Context.MODE_PRIVATE).getString("showad", "show");
        } catch (Exception e) {
            e.printStackTrace();
        }
		Toolbar toolbar = findViewById(R.id.toolbar);
		TextView tvTitle = toolbar.findViewById(R.id.toolbar_title);
		getDelegate().setSupportActionBar(toolbar);
		tvTitle.setText(toolbar.getTitle());
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		userNameView = findViewById(R.id.txtUserName);
		viewPager = findViewById(R.id.pagerVideoSwipe);
		wallpaperLayout = findViewById(R.id.ivWallpaper);
		// Must follow the findViewById calls, because it writes into userNameView.
		updateCurrentFile();
		pagerAdapter = new VideoPagerAdapter(getSupportFragmentManager());
		viewPager.setAdapter(pagerAdapter);
		viewPager.setCurrentItem(position);
		viewPager.addOnPageChangeListener(new PageChangeListener(this));
		if (this.isChecked) {
			wallpaperLayout.setVisibility(View.GONE);
			findViewById(R.id.layoutViewOnInstagram).setVisibility(View.GONE);
		}
		wallpaperLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				openInInstagram();
			}
		});
		findViewById(R.id.imgShareFullScreen).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				MediaShareUtils.shareMedia(VideoViewActivity.this, currentFile.getAbsolutePath(), false);
			}
		});
		findViewById(R.id.layoutViewOnInstagram).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				openInInstagram();
			}
		});
		findViewById(R.id.ivRepost).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				try {
					MediaShareUtils.shareFileToInstagram("video/*", currentFile, VideoViewActivity.this);
				} catch (Exception e2) {
					MediaShareUtils.openInstagramPlayStore(VideoViewActivity.this);
				}
			}
		});
		findViewById(R.id.ivDelete).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				try {
					if (!isFinishing()) {
						Typeface typeface = Typeface.createFromAsset(getResources().getAssets(), "ubuntu_bold.ttf");
						View dialogView = getLayoutInflater().inflate(R.layout.bottom_sheet_delete, null);
						BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(VideoViewActivity.this);
						bottomSheetDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
						((AppCompatTextView) dialogView.findViewById(R.id.txttitle)).setText(getResources().getString(R.string.delete_desc));
						MaterialButton okButton = dialogView.findViewById(R.id.ok);
						okButton.setTypeface(typeface);
						// Confirming is handled by VideoDeleteClickListener, which gets this
						// activity and the sheet.
						okButton.setOnClickListener(new VideoDeleteClickListener(VideoViewActivity.this, bottomSheetDialog));
						MaterialButton cancelButton = dialogView.findViewById(R.id.cancel);
						cancelButton.setTypeface(typeface);
						cancelButton.setOnClickListener(new SheetCancelClickListener(VideoViewActivity.this, bottomSheetDialog));
						bottomSheetDialog.setContentView(dialogView);
						bottomSheetDialog.show();
					}
				} catch (Exception e2) {
					e2.printStackTrace();
				}
			}
		});
		// Without isCheck, the result is RESULT_OK at once, with no "pos", even if nothing is
		// deleted. onBackPressed or removeItem replace it with a "pos" result after a change.
		if (!isChecked) {
			setResult(RESULT_OK, new Intent());
		}
	}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The toolbar home arrow goes through onBackPressed, so it sets the same "pos" result
            // as the back key.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        try {
            // Same keys that onCreate reads back, so position and isCheck are restored together
            // with the list.
            bundle.putParcelableArrayList("extra_list", this.videoList);
            bundle.putInt("extra_position", this.position);
            bundle.putBoolean("isCheck", this.isChecked);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onSaveInstanceState(bundle);
    }

    public class VideoPagerAdapter extends FragmentStatePagerAdapter {
        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager drop and rebuild every page on notifyDataSetChanged,
            // so a removed item vanishes and later pages move down by one.
            return POSITION_NONE;
        }

        public VideoPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        public void removeItem(int pos) {
            // The list entry goes first, but currentFile still points at the removed item's file
            // until updateCurrentFile runs below.
            videoList.remove(pos);
            if (currentFile.exists()) {
                currentFile.delete();
                // Removes the file's media store entry as well, so it no longer shows up in
                // galleries.
                MediaShareUtils.deleteMediaEntry(getContentResolver(), currentFile);
            }
            pagerAdapter.notifyDataSetChanged();
            updateCurrentFile();
            // When the last video is deleted, the screen closes with a slide animation, after
            // setting the "pos" result if hasChanged.
            if (videoList.size() <= 0) {
                if (hasChanged) {
                    Intent intent = new Intent();
                    intent.putExtra("pos", viewPager.getCurrentItem());
                    setResult(RESULT_OK, intent);
                }
                finish();
                try {
                    overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public Fragment getItem(int i) {
            // Each page is built only from the path at that index.
            return VideoFragment.newInstance(videoList.get(i).path);
        }

        @Override
        public int getCount() {
            return videoList.size();
        }
    }

    public final void updateCurrentFile() {
        // With an empty list, currentFile and userName keep their earlier values.
        if (videoList.size() > 0) {
            currentFile = new File(videoList.get(position).path);
            if (!this.isChecked) {
                // The shown name precedes "+_"; the user name sits between "+_" and the last "_+"
                try {
                    // Example: "clip+_alice_+123.mp4" shows "clip". With no "+_" in the name,
                    // indexOf gives -1, substring throws, and the full file name is shown instead.
                    userNameView.setText(currentFile.getName().substring(
0, currentFile.getName().indexOf("+_")));
                } catch (Exception e) {
                    e.printStackTrace();
                    userNameView.setText(currentFile.getName());
                }
                try {
                    String name = currentFile.getName();
                    // Example: "clip+_alice_+123.mp4" is cut to "clip+_alice" and then to "alice".
                    // Without "_+" the substring throws and userName becomes null, so
                    // openInInstagram does nothing.
                    userName = name.substring(0, name.lastIndexOf("_+"));
                    userName = userName.substring(userName.indexOf("+_") + 2);
                } catch (Exception ignore) {
                    userName = null;
                }
            }
        }
    }
}
