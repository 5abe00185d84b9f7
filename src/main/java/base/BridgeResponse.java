package base;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base activity of the web pages (CommonWebViewActivity and CloudH5Activity).
 */
public class BridgeResponse extends AppCompatActivity {
}
