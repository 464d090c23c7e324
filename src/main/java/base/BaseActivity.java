package base;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The one base screen of the app: every activity extends it, and the helpers that take "a
 * BaseActivity" take this class.
 */
public class BaseActivity extends AppCompatActivity {
}
