// Stand-in for the Flutter host activity: builds the engine, hands it to the activity and sends the device locales.
package embedding;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;

import engine.FlutterEngine;

public class EngineActivity extends Activity {
    public FlutterEngine engine;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        engine = new FlutterEngine(this);
        configureFlutterEngine(engine);
        engine.localeManager.updateLocale(getResources().getConfiguration());
    }

    public void configureFlutterEngine(FlutterEngine engine) {
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        engine.localeManager.updateLocale(getResources().getConfiguration());
    }
}
