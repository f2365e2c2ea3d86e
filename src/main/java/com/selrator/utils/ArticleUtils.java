package com.selrator.utils;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.selrator.R;
import com.selrator.api.models.ArticleImage;

public class ArticleUtils {

	public static void shareArticle(Context context, String headline, String url) {
		Intent i = new Intent(android.content.Intent.ACTION_SEND);
		i.setType("text/plain");
		// The subject resource is formatted with the headline; the body resource is formatted with
		// the headline and the URL, in that order.
		i.putExtra(Intent.EXTRA_SUBJECT, String.format(context.getString(R.string.share_subject), headline));
		i.putExtra(Intent.EXTRA_TEXT, String.format(context.getString(R.string.share_content), headline, url));
		context.startActivity(Intent.createChooser(i, context.getResources().getString(R.string.menu_share)));
	}

	public static boolean setCaption(TextView captionView, ArticleImage articleImage) {

		// A caption must have more than one character after trimming, so null, "" or " a " hide
		// the view.
		boolean hasCaption = articleImage.caption != null && articleImage.caption.trim().length() > 1;

		if (hasCaption) {

			captionView.setVisibility(View.VISIBLE);
			captionView.setText(articleImage.caption);
		} else {

			captionView.setVisibility(View.GONE);
		}

		return hasCaption;
	}

	public static boolean setCopyright(TextView copyrightView, ArticleImage articleImage) {

		boolean hasCopyright = articleImage.copyright != null
				&& articleImage.copyright.trim().length() > 1;

		if (hasCopyright) {

			copyrightView.setVisibility(View.VISIBLE);
			copyrightView.setText("(" + articleImage.copyright + ")");
		} else {

			copyrightView.setVisibility(View.GONE);
		}

		return hasCopyright;
	}

	public static String cleanseString(String string) {

		// Null becomes ""; "World News" becomes "world_news". Only spaces are replaced, and
		// lowercasing uses the default locale.
		return (string == null) ? "" : string.toLowerCase().replace(' ', '_');
	}
}
