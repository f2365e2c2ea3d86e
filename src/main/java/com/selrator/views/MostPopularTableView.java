/*
 * Builds a two-column table of popular-article cells from a section front. setupMostPopular binds
 * the headline and container views and clears old rows. It then takes the plain list, or the image
 * list when the plain one is empty, and for each article inflates either a numbered text cell or
 * an image cell. Each cell gets a click listener that posts through the bus, and is then handed to
 * addCellToTable. addCellToTable opens a new row for every even index, and addBottomLine puts a
 * separator under each row but the last. With no articles in either list, the whole view is
 * hidden.
 */
package com.selrator.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.squareup.otto.Bus;
import com.selrator.R;
import com.selrator.api.models.Article;
import com.selrator.api.models.SectionFrontWidgetType;
import com.selrator.models.SectionFront;
import com.selrator.utils.ArticleImageLoader;

import java.util.List;

public class MostPopularTableView extends LinearLayout {

  /**
   * The column is the cell index modulo this value: index 0 goes left, 1 goes right, and 2 starts
   * a new row.
   */
  public static final int NUMBER_OF_COLUMNS = 2;
  @InjectView(R.id.most_popular_table_headline)
  protected TextView interestingHeadline;
  @InjectView(R.id.most_popular_table_container)
  protected ViewGroup interestingTable;
  protected ArticleImageLoader articleImageLoader;
  /* * * * * * * * * * * * * * * * * * * * *
   * * * * * * *  C O N S T R U C T O R S  * * * * * * *
   * * * * * * * * * * * * * * * * * * * * */
  public MostPopularTableView(Context context) {
    super(context);
  }

  public MostPopularTableView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public MostPopularTableView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  public void setupMostPopular(Bus bus, ArticleImageLoader articleImageLoader,
                               SectionFront sectionFront) {
    // This view is passed as both target and source, and binding runs on every call so the fields
    // below are set before use.
    ButterKnife.inject(this, this);
    // A call again replaces the rows of the previous one.
    interestingTable.removeAllViews();
    this.articleImageLoader = articleImageLoader;
    // The image list is used only when the plain list is null or empty. widgetType then stays the
    // type whose list is shown, which decides the headline, the cell layouts and the click info.
    SectionFrontWidgetType widgetType = SectionFrontWidgetType.MOST_POPULAR;
    List<Article> articles = sectionFront.getArticlesForWidgetType(widgetType);
    if(articles == null || articles.size() == 0) {
      widgetType = SectionFrontWidgetType.MOST_POPULAR_WITH_IMAGES;
      articles = sectionFront.getArticlesForWidgetType(widgetType);
    }
    if(articles == null || articles.size() == 0) {
      // No articles, hide view
      setVisibility(View.GONE);
    } else {
      setVisibility(View.VISIBLE);
      SectionFrontView.setHeadlineForWidget(sectionFront, widgetType, interestingHeadline);
      int cellsCount = articles.size();
      ViewGroup currentRow = null;
      for(int cellIndex = 0; cellIndex < cellsCount; cellIndex++) {
        Article article = articles.get(cellIndex);
        int cellResource;
        // The plain list gets numbered text cells and the image list gets image cells.
        boolean mostPopularWithNoImages = isMostPopularWithNoImages(widgetType);
        if(mostPopularWithNoImages) {
          cellResource = R.layout.section_template_top_stories_interesting_cell;
        } else {
          cellResource = R.layout.section_template_top_stories_interesting_image_cell;
        }
        View cellView = inflate(getContext(), cellResource, null);
        // The click info carries the widget type and the cell's zero-based position in the list.
        SectionFrontView.setArticleOnClickListener(bus, cellView,
            new SectionFrontView.SectionFrontArticleInfo(article.id, widgetType,
                SectionFrontView.SectionFrontArticleLinkType.HEADLINE, cellIndex));
        if(mostPopularWithNoImages) {
          TextView indexText =
              (TextView) cellView.findViewById(R.id.section_template_top_stories_interesting_cell_index);
          // Numbers shown start at one, so cellIndex 0 shows "1".
          indexText.setText(String.valueOf(cellIndex + 1));
        } else {
          ArticleImageWithTypeIndicator cellImage =
              (ArticleImageWithTypeIndicator) cellView.findViewById(R.id.section_template_top_stories_interesting_cell_image);
          cellImage.setupArticleImage(articleImageLoader, article, true);
        }
        TextView caption =
            (TextView) cellView.findViewById(R.id.section_template_top_stories_interesting_cell_caption);
        caption.setText(article.headline);

        // currentRow is threaded back in so that a second-column cell lands in the row created for
        // the cell before it.
        currentRow = addCellToTable(currentRow,
            cellView,
            mostPopularWithNoImages,
            cellsCount,
            cellIndex);
      }
    }
  }

  private boolean isMostPopularWithNoImages(SectionFrontWidgetType widgetType) {
    return widgetType == SectionFrontWidgetType.MOST_POPULAR;
  }

  /**
   * For an even index this inflates a new row, adds it to the table and then puts the cell in its
   * left column. For an odd index the cell goes into the right column of the row passed in. The
   * row used is returned for the next call. With three articles, index 0 creates row A, 1 fills
   * A's right column, and 2 creates row B whose right column stays empty.
   */
  private ViewGroup addCellToTable(ViewGroup row,
                                   View cellView,
                                   boolean addBottomLine,
                                   int articleViewCount,
                                   int articleIndex) {
    int columnIndex = articleIndex % NUMBER_OF_COLUMNS;
    if(isFirstColumn(columnIndex)) {
      row = (ViewGroup) inflate(getContext(), R.layout.section_template_top_stories_interesting_row, null);
      if(addBottomLine) {
        // For text cells the row's middle line is made INVISIBLE, which hides it but keeps its
        // space in the layout.
        row.findViewById(R.id.section_template_top_stories_interesting_cell_middle_line).setVisibility(View.INVISIBLE);
      }
      interestingTable.addView(row);
      // The separator is appended to the row after its columns, so it sits below them.
      addBottomLine(row, addBottomLine, articleViewCount, articleIndex);
    }
    ViewGroup column = (ViewGroup) row.findViewById(isFirstColumn(columnIndex) ?
        R.id.section_template_top_stories_interesting_left_column :
        R.id.section_template_top_stories_interesting_right_column);
    column.addView(cellView);
    return row;
  }

  private boolean isFirstColumn(int columnIndex) {
    return columnIndex == 0;
  }

  /**
   * Called once per row, with the index of its left cell. No line is added when that index falls
   * within the last NUMBER_OF_COLUMNS positions. With five articles, indexes 0 and 2 get lines
   * (below 3) and index 4 does not. With four articles, only index 0 gets one. Text cells use the
   * smaller line and image cells the full one.
   */
  private void addBottomLine(ViewGroup row,
                             boolean addBottomLine, int articleViewCount,
                             int articleIndex) {
    boolean lastEntry = articleIndex >= articleViewCount - NUMBER_OF_COLUMNS;
    if(!lastEntry) {
      int bottomLineLayout = addBottomLine ?
          R.layout.section_template_top_stories_interesting_bottom_line_smaller :
          R.layout.section_template_top_stories_interesting_bottom_line_full;
      View bottomSeparatorLine = inflate(getContext(), bottomLineLayout, null);
      row.addView(bottomSeparatorLine);
    }
  }
}
