package com.lansatec.gsmremote;

import android.os.Handler;
import android.os.Looper;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

// What a device gives the app and Robolectric doesn't: the first run's copy of assets/elmcom.db
// (written to a fixed device path) in the place where this host keeps the app's database.
final class AppHost {
	static GMRCShared app() {
		return (GMRCShared) RuntimeEnvironment.getApplication();
	}

	static GMRCShared seedDatabase() throws Exception {
		GMRCShared app = app();
		app.database.close();
		File db = app.getDatabasePath("elmcom");
		try (InputStream in = app.getAssets().open("elmcom.db")) {
			Files.copy(in, db.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		app.dbHelper = new DatabaseHelper(app);
		app.database = app.dbHelper.getWritableDatabase();
		// The app sets this from its main screen; Robolectric ends each test with onTerminate, which uses it.
		app.uiHandler = new Handler(Looper.getMainLooper());
		return app;
	}

	static GMRCMainActivity startMain() throws Exception {
		seedDatabase();
		GMRCMainActivity activity = Robolectric.buildActivity(GMRCMainActivity.class).setup().get();
		ShadowLooper.idleMainLooper();
		return activity;
	}
}
