package com.garlavo.android;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.garlavo.android.collegesports.activity.components.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app under Robolectric, its host here (README: the start command). Not a test: surefire's
 * default pattern leaves it out; it runs with -Dtest=StartApp. It prints what the main screen shows and
 * writes a picture of its window to target/main-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        AppHost.startFeedServer();
        MainActivity main = AppHost.launch();

        View window = main.getWindow().getDecorView();
        System.out.println("Title: " + ((TextView) main.findViewById(R.id.Main_TitleText)).getText());
        RadioGroup tabs = (RadioGroup) main.findViewById(R.id.Main_Tabs);
        StringBuilder texts = new StringBuilder();
        for (int i = 0; i < tabs.getChildCount(); i++) {
            RadioButton tab = (RadioButton) tabs.getChildAt(i);
            texts.append(i == 0 ? "" : " | ").append(tab.getText()).append(tab.isChecked() ? " (checked)" : "");
        }
        System.out.println("Tabs: " + texts);
        System.out.println("Sport: " + ((TextView) main.findViewById(R.id.botview_botTxt)).getText());

        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        File png = new File(System.getProperty("build.dir", "target"), "main-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: " + png.getAbsolutePath());
    }
}
