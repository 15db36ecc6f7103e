/*
 * Works in three steps. It resolves the launcher activity through PackageManager and builds it,
 * then lays the decor view out at 480 by 800 and draws it onto a white bitmap. Last, it paints the
 * WebView's loaded HTML with a StaticLayout at the column's top-left and compresses the result to
 * PNG. NATIVE graphics mode is what makes the drawing calls produce real pixels.
 */
package app.com.exhibitorapp.ui.turnoutnowlegalsec;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.Html;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.View;
import android.webkit.WebView;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: Robolectric hosts the app. This does the host's part: it launches the manifest's
 * launcher activity as Android would and writes what the screen shows to target/login-screen.png.
 * Robolectric's WebView renders no HTML, so the host draws the about text that the screen loaded
 * into it in its place.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {

    @Test
    public void start() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // resolveActivity gives null if this package declares no launcher, and the next line then
        // throws NullPointerException.
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launch, 0);
        Class<? extends Activity> launcherClass = Class.forName(launcher.activityInfo.name).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcherClass, launch).setup().get();

        View root = activity.getWindow().getDecorView();
        // Exact specs that match the bitmap's size make the whole window fit the canvas, without
        // clipping or scaling.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // A new ARGB_8888 bitmap starts transparent, so it is filled white first.
        canvas.drawColor(Color.WHITE);
        root.draw(canvas);

        // Robolectric's WebView is not laid out: the text goes to the top of the column it heads.
        WebView webView = activity.findViewById(R.id.webView2);
        View form = activity.findViewById(R.id.login_form);
        View column = (View) webView.getParent();
        int[] at = new int[2];
        // The window position plus the padding gives the content's top-left. For example, a column
        // at (16, 200) with 8 padding on each side puts the text at (24, 208).
        column.getLocationInWindow(at);
        at[0] += column.getPaddingLeft();
        at[1] += column.getPaddingTop();
        TextPaint paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
        paint.setTextSize(20);
        // Html.fromHtml turns the markup into styled text, which wraps at the form's width with
        // 1.0 line spacing and no extra spacing.
        StaticLayout about = new StaticLayout(Html.fromHtml(shadowOf(webView).getLastLoadData().data),
                paint, form.getWidth(), Layout.Alignment.ALIGN_NORMAL, 1, 0, false);
        canvas.save();
        canvas.translate(at[0], at[1]);
        about.draw(canvas);
        canvas.restore();

        // The path is relative to the run's working directory. The assertion only checks that some
        // bytes were written.
        File out = new File("target/login-screen.png");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        assertTrue(out.length() > 0);
    }
}
