/*
 * Shows a version line and a logo; tapping the logo opens a store listing for a package. The
 * package comes from the "link" intent extra and falls back to this app's own package when the
 * extra is missing or empty. openStore tries the store app's URI scheme first and the web listing
 * second.
 */
package js.node.media.save.okhttp.http;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import base.BaseActivity;

import com.avalon.quicksave.R;

import app.media.util.MediaShareUtils;

public class AHttp extends BaseActivity {
    public String link;

    public TextView descText;

    public ImageView logoImage;

    public void openStore(String str) {
        try {
            // When no app handles the store scheme, startActivity throws
            // ActivityNotFoundException, which sends control to the web fallback.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + str)));
        } catch (Exception e) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + str));
                // The web listing opens only if some activity resolves it; otherwise nothing
                // happens and no toast appears, because the toast runs only when this second
                // attempt throws.
                if (intent.resolveActivity(getPackageManager()) != null) {
                    startActivity(intent);
                }
            } catch (Exception e2) {
                MediaShareUtils.showToast(this, getResources().getString(R.string.toast_msg));
                e2.printStackTrace();
            }
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_about_us);
        Intent intent = getIntent();
        // Without an intent, link stays null, which the click handler treats like an empty string.
        if (intent != null) {
            this.link = intent.getStringExtra("link");
        }
        this.descText = (TextView) findViewById(R.id.textdesc);
        this.logoImage = (ImageView) findViewById(R.id.img);
        // The version shown is a fixed string and is not read from package info.
        this.descText.setText(String.format("Fast Save V.%s", "18.0"));
        this.logoImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    String str = AHttp.this.link;
                    if (str == null || str.equals("")) {
                        AHttp.this.openStore(AHttp.this.getPackageName());
                    } else {
                        AHttp.this.openStore(AHttp.this.link);

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
