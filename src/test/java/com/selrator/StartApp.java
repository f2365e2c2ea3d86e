package com.selrator;

import android.app.Activity;
import android.content.Intent;

import java.util.List;

import com.selrator.utils.Logger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the app as its launcher would, against the replacement server, and prints each screen it
 * reaches, and each change of its texts (activity and texts), saving a picture of each under
 * target/screens.
 * Run: mvn -q test -Dtest=StartApp [-Dstart.articleId=ID] [-Dstart.seconds=N] [-Dstart.log=true]
 */
@RunWith(AppRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        if (Boolean.getBoolean("start.log")) {
            ShadowLog.stream = System.out;
            Logger.setup(true, "TGAM");
        }
        AppHost host = new AppHost();
        System.out.println("replacement server: " + System.getProperty("selrator.endpoint"));
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.selrator");
        String articleId = System.getProperty("start.articleId");
        if (articleId != null) {
            launcher.putExtra("KEY_ARTICLE_ID", articleId);
        }
        host.launch(launcher);
        long end = System.currentTimeMillis() + 1000L * Integer.getInteger("start.seconds", 20);
        Activity shown = null;
        List<String> texts = null;
        int screen = 0;
        boolean last = false;
        while (!last) {
            last = System.currentTimeMillis() >= end;
            if (host.top() != shown || !host.texts().equals(texts) || last) {
                shown = host.top();
                texts = host.texts();
                System.out.println("== " + shown.getClass().getName());
                System.out.println("   texts: " + texts);
                System.out.println("   picture: " + host.screenshot(++screen + "-" + shown.getClass().getSimpleName()));
            }
            host.settle(500);
        }
        for (Intent intent : host.outside) {
            System.out.println("== outside the app: " + intent);
        }
    }
}
