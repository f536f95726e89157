/*
 * Launches the app through AppTestCase.launch, which waits out the data load. It then prints the
 * loaded counts and the main screen's visible texts, and saves a PNG of its window under target/.
 */
package com.gallevan.lorderio.core;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gallevan.lorderio.core.views.MainActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start in its host (README): application kunagel, then MainActivity, which loads the
 * data from the WS stand-in. Prints the main screen's texts and saves its screenshot under target/.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTestCase {

	@Test
	public void start() throws Exception {
		MainActivity main = launch();
		DataProvider data = DataProvider.getInstance();
		System.out.println("Data loaded: topology " + data.getTopos().getGlobalTopoId() + ", " + data.getServices().size()
				+ " services, " + data.getDests().size() + " destinations, " + data.getBusStops().size() + " stops");
		System.out.println("Main screen: " + main.getActionBar().getTitle());
		printTexts(main.getWindow().getDecorView());
		View root = main.getWindow().getDecorView();
		// The bitmap is sized to the decor view as laid out by setup; the native graphics mode on
		// the class makes draw render real pixels.
		Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		File file = new File("target/main-screen.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			// The quality value does not matter for PNG, which is lossless.
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: " + file.getAbsolutePath());
	}

	private static void printTexts(View view) {
		// A text view that is not shown fails this test and also the ViewGroup test, so it is
		// skipped. Groups are walked depth first.
		if (view instanceof TextView && view.isShown()) {
			System.out.println("  " + ((TextView) view).getText());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
