/*
 * Turns an article's HTML (the deck or the body) into styled, clickable text for a TextView.
 * setFormattedText first rewrites the markup, then parses it with Html.fromHtml while tagHandler
 * records the character range of each list item into bulletRanges. stripUnderlines and
 * indentBullets then adjust that parse result, and trailing newlines are trimmed before setText.
 * bulletRanges and positionOfLastBullet hold parse state between setFormattedText and the handler,
 * so a parse must not overlap another.
 */
package com.selrator.views;

import android.content.Context;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.BulletSpan;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.crittercism.app.Crittercism;
import com.selrator.R;
import com.selrator.utils.UrlUtils;
import com.selrator.views.vo.ArticleInfo;

import java.util.LinkedList;

import org.xml.sax.XMLReader;

public class ArticleBodyTextView extends CustomTextView {

    /**
     * Emptied before each parse, filled by tagHandler while Html.fromHtml parses, then read by
     * indentBullets.
     */
    private final LinkedList<Range> bulletRanges = new LinkedList<Range>();
    /**
     * -1 means no list item is open; a close tag seen while it is -1 records no range.
     */
    private int positionOfLastBullet = -1;

    private final Html.TagHandler tagHandler = new Html.TagHandler() {
        @Override
        public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {

            if (tag.equals("li")) {
                if (opening) {
                    // Marks where the item's text will start.
                    positionOfLastBullet = output.length();
                } else {
                    // The added newline ends the item's paragraph, so the bullet span covers whole
                    // lines. For "<li>a</li><li>b</li>" the ranges are (0,2) and (2,4).
                    output.append("\n");
                    if (positionOfLastBullet >= 0) {
                        final int positionOfNewLine = output.length();
                        final Range r = new Range(positionOfLastBullet, positionOfNewLine);
                        bulletRanges.add(r);
                        // After a nested item closes, the outer item's close finds -1, so the
                        // outer item gets no bullet.
                        positionOfLastBullet = -1;
                    }
                }
            }

        }
    };


    public ArticleBodyTextView(Context context) {
        super(context);
    }

    public ArticleBodyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFormattedText(ArticleInfo articleInfo) {
        setFormattedText(articleInfo, false);
    }

    public void setFormattedText(ArticleInfo articleInfo, boolean useDeck) {
        String text;
        // Falls back to the body when the deck is missing, even if useDeck is true.
        if (useDeck && articleInfo.article.deck != null) {
            text = new String(articleInfo.article.deck);
        } else {
            text = new String(articleInfo.article.body);
        }

        if (text != null) {
            // Rewrites em tags as i so the emphasis is rendered in italics.
            text = text.replace("<em>", "<i>");
            text = text.replace("</em>", "</i>");
            // Lowercases an upper-case scheme at the start of a link target; plain text
            // keeps its case.
            text = text.replaceAll("((?i:href)\\s*=\\s*[\"']?\\s*)HTTP", "$1http");
            text = UrlUtils.handleArticleLinkTags(text, articleInfo);
            text = UrlUtils.handleEmptyHrefTags(text);

            // Clearing here keeps ranges from an earlier article from being applied to this text.
            bulletRanges.clear();
            Spannable s = (Spannable) Html.fromHtml(text, null, tagHandler);

            stripUnderlines(s);
            indentBullets(s);

            // trim off trailing newlines at end of text
            int curChar = s.length() - 1;
            // Example: "ab\n\n" has curChar 3, which is lowered to 1, keeping "ab". Text that is
            // all newlines becomes empty. Empty parsed text skips setText, so the previous text
            // stays.
            if (curChar >= 0) {
                while (curChar >= 0 && s.charAt(curChar) == '\n') {
                    curChar--;
                }

                CharSequence trimmed = s.subSequence(0, curChar + 1);
                // SpannableString copies the spans of the trimmed Spanned, so the links and
                // bullets survive the trim.
                s = Spannable.Factory.getInstance().newSpannable(trimmed);
                setText(s);
            }

            // LinkMovementMethod makes the URL spans respond to taps.
            setMovementMethod(LinkMovementMethod.getInstance());
            setLinkTextColor(getResources().getColor(R.color.link));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result = false;
        try {
            // Any Throwable from the superclass, such as one raised by link handling, is logged
            // and the touch is reported as not consumed.
            result = super.onTouchEvent(event);
        } catch (Throwable th) {
            Crittercism.logHandledException(th);
        }
        return result;
    }

    /**
     * Each URLSpan is swapped for one with the same URL and range that draws without an underline.
     */
    private void stripUnderlines(Spannable s) {
        URLSpan[] spans = s.getSpans(0, s.length(), URLSpan.class);
        for (URLSpan span : spans) {
            int start = s.getSpanStart(span);
            int end = s.getSpanEnd(span);
            s.removeSpan(span);
            span = new URLSpanNoUnderline(span.getURL());
            s.setSpan(span, start, end, 0);
        }
    }

    private void indentBullets(Spannable s) {
        for (final Range r : bulletRanges) {
            // 10 is the gap width between the bullet and the text, in pixels.
            BulletSpan span = new BulletSpan(10);
            s.setSpan(span, r.start, r.end, 0);
        }
    }

    private class URLSpanNoUnderline extends URLSpan {
        public URLSpanNoUnderline(String url) {
            super(url);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setUnderlineText(false);
        }
    }

    private class Range {
        final public int start;
        final public int end;

        public Range(final int start, final int end) {
            this.start = start;
            this.end = end;
        }
    }

}
