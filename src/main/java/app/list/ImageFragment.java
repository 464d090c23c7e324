/*
 * Shows one image in a zoomable PhotoView, loaded by Glide from a file Uri built from the
 * file_path argument.
 */
package app.list;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.avalon.quicksave.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.github.chrisbanes.photoview.PhotoView;

import java.io.File;

public class ImageFragment extends Fragment {
   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      View view = inflater.inflate(R.layout.frag_image_swipe, container, false);

      try {
         String filePath = getArguments().getString("file_path");
         // With no path the inflated layout is returned empty; a missing arguments Bundle throws
         // inside the try and ends the same way, through the catch and the final return.
         if(filePath == null) {
            return view;
         }

         File file = new File(filePath);
         PhotoView imgDisplay = (PhotoView)view.findViewById(R.id.imgFullView);
         RequestManager requestManager = Glide.with(getActivity());
         requestManager.load(Uri.fromFile(file)).into(imgDisplay);
      } catch (Exception e) {
         e.printStackTrace();
      }

      return view;
   }
}
