/*
 * Plays one video file in an ExoMedia VideoView with a preview image loaded by Glide; the path
 * arrives through newInstance under file_path. On API 30 (R) and later the raw path string is used
 * for both playback and preview. Earlier versions use a file Uri and also require the file to
 * exist and be non-empty. setupVideo needs videoView found first, and it wires completion, tap and
 * preview listeners that can set the source again later. Playback pauses in onPause and when the
 * fragment becomes hidden, and the player is released in onDestroy.
 */
package app.list;

import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.avalon.quicksave.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.devbrackets.android.exomedia.ui.widget.VideoView;

import java.io.File;

import com.devbrackets.android.exomedia.core.video.scale.ScaleType;
import com.devbrackets.android.exomedia.listener.OnCompletionListener;
import com.devbrackets.android.exomedia.listener.OnErrorListener;

public class VideoFragment extends Fragment {
   /**
    * Null until onCreateView finds it, which is why onPause, onDestroy and setUserVisibleHint
    * check it first.
    */
   public VideoView videoView;
   /**
    * Read from the arguments; null means no video is set up.
    */
   public String filePath;

   /**
    * Stores the path under file_path, the key onCreateView reads.
    */
   public static VideoFragment newInstance(String filePath) {
      VideoFragment fragment = new VideoFragment();

      try {
         Bundle args = new Bundle();
         args.putString("file_path", filePath);
         fragment.setArguments(args);
      } catch (Exception e) {
         e.printStackTrace();
      }

      return fragment;
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      View view = inflater.inflate(R.layout.frag_video_swipe, container, false);

      try {
         if(getArguments() != null) {
            this.filePath = getArguments().getString("file_path");
         }

         // Without a path the layout is returned without touching videoView.
         if(this.filePath == null) {
            return view;
         }

         this.videoView = (VideoView)view.findViewById(R.id.video_view);
         this.videoView.setVisibility(View.VISIBLE);
         this.setupVideo(new File(this.filePath));
         RequestManager requestManager = Glide.with(getActivity());
         Object request;
         // The same version switch as in setupVideo decides what Glide loads: the path string from
         // R on, a file Uri before it.
         if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            request = this.filePath;
         } else {
            request = Uri.fromFile(new File(this.filePath));
         }

         requestManager.asDrawable().load(request).into(this.videoView.getPreviewImageView());
      } catch (Exception e) {
         e.printStackTrace();
      }

      return view;
   }

   /**
    * Sets the source only when it is usable: a non-empty path from R on, or before R an existing
    * file longer than 0 bytes. If neither holds, no source is set and the controls listener tries
    * again on tap.
    */
   public final void setupVideo(final File videoFile) {
      try {
         if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if(this.filePath != null && this.filePath.length() > 0) {
               this.videoView.setVideoPath(this.filePath);
            }
         } else if(videoFile.exists() && videoFile.length() > 0L) {
            this.videoView.setVideoURI(Uri.fromFile(videoFile));
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

      // These settings and listeners are applied even when setting the source threw, since that
      // error is caught above.
      this.videoView.setMeasureBasedOnAspectRatioEnabled(true);
      this.videoView.setScaleType(ScaleType.FIT_CENTER);
      this.videoView.setOnErrorListener(new OnErrorListener() {
         @Override
         public boolean onError(Exception e) {
            return false;
         }
      });
      // After playback ends, the same source is set again under the same checks, so the video can
      // be started again.
      this.videoView.setOnCompletionListener(new OnCompletionListener() {
         @Override
         public void onCompletion() {
            try {
               if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                  if(VideoFragment.this.filePath != null && VideoFragment.this.filePath.length() > 0) {
                     videoView.setVideoPath(VideoFragment.this.filePath);
                  }
               } else if(videoFile != null && videoFile.exists() && videoFile.length() > 0L) {
                  videoView.setVideoURI(Uri.fromFile(videoFile));
               }
            } catch (Exception e) {
               e.printStackTrace();
            }

         }
      });
      this.videoView.getVideoControls().setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            try {
               // A missing URI means no source was set earlier; it is set now if usable, and
               // otherwise the tap returns without playing.
               if(videoView.getVideoUri() == null) {
                  if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                     if(VideoFragment.this.filePath == null || VideoFragment.this.filePath.length() <= 0) {
                        return;
                     }

                     videoView.setVideoPath(VideoFragment.this.filePath);
                  } else {
                     if(videoFile == null || !videoFile.exists() || videoFile.length() <= 0L) {
                        return;
                     }

                     videoView.setVideoURI(Uri.fromFile(videoFile));
                  }
               }

               // Each tap toggles between pause and start.
               if(videoView.isPlaying()) {
                  videoView.pause();
               } else {
                  videoView.start();
               }

            } catch (Exception e) {
               e.printStackTrace();
            }
         }
      });
      // Taps on the preview image are forwarded to the controls, so both react the same way.
      this.videoView.getPreviewImageView().setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            try {
               videoView.getVideoControls().performClick();
            } catch (Exception e) {
               e.printStackTrace();
            }

         }
      });
   }

   @Override
   public void onPause() {
      super.onPause();

      try {
         if(this.videoView != null && this.videoView.isPlaying()) {
            this.videoView.pause();
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * Releases the player after the superclass cleanup; videoView is null when no path was given,
    * and the check skips it.
    */
   @Override
   public void onDestroy() {
      super.onDestroy();

      try {
         if(this.videoView != null) {
            this.videoView.release();
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   @Override
   public void setUserVisibleHint(boolean isVisibleToUser) {
      super.setUserVisibleHint(isVisibleToUser);
      // The isPlaying()/pause() step runs only when becoming hidden.
      if(!isVisibleToUser) {
         try {
            if(this.videoView != null && this.videoView.isPlaying()) {
               this.videoView.pause();
            }
         } catch (Exception e) {
            e.printStackTrace();
         }
      }

   }
}
