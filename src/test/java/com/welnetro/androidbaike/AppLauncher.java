package com.welnetro.androidbaike;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;

import com.vallavex.gzzsz.R;
import com.welnetro.androidbaike.activity.ArticleListActivity;
import com.welnetro.androidbaike.activity.LoadImage;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): runs the app from its launcher activity against the stub server,
 * follows the splash into the article list, prints what the screen shows and saves a screenshot.
 * The test command skips it.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class AppLauncher extends AppTestCase {

	@Test
	public void run() throws Exception {
		LoadImage splash = Robolectric.buildActivity(LoadImage.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Intent next = shadowOf(splash).getNextStartedActivity();
		System.out.println("splash finished: " + splash.isFinishing() + ", opens " + next.getComponent().getShortClassName());

		final ArticleListActivity list = Robolectric.buildActivity(ArticleListActivity.class, next).setup().visible().get();
		System.out.println("left menu open at start: " + (list.slidingView.getNowState() == 1));
		final GridView grid = ((com.welnetro.androidbaike.view.PullToRefreshGridView) list.findViewById(R.id.article_list_gridview))
				.getRefreshableView();
		waitFor("the article list", () -> grid.getCount() > 0 && list.slidingView.getNowState() == 0);
		waitFor("the pictures", () -> {
			for (int i = 0; i < grid.getChildCount(); i++) {
				if (!hasPicture((ImageView) ((ViewGroup) grid.getChildAt(i)).getChildAt(0))) {
					return false;
				}
			}
			return grid.getChildCount() > 0;
		});

		View decor = list.getWindow().getDecorView();
		System.out.println("screen texts:");
		for (String t : texts(decor, true)) {
			System.out.println("  " + t);
		}
		Bitmap shot = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(shot));
		File f = new File("target/screenshot.png");
		FileOutputStream out = new FileOutputStream(f);
		shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("screenshot: " + f.getAbsolutePath());
	}
}
