/*
 * Holds one article as parsed from JSON by Gson: text, type and template, dates, sections, related
 * ids, and images grouped by size key. Images sit in maps keyed by an ImageSize value such as
 * "cl-2". A container width goes through ImageSize.getBestFitImageSize to getImageForSize, which
 * falls back to any non-empty size list when the requested one is empty. Accessors over dates and
 * sections return null or an empty string when those parts were absent from the JSON. getAuthor
 * reads a string resource through the application context, so that context must already be set up.
 */
package com.selrator.api.models;

import com.google.gson.annotations.SerializedName;
import com.selrator.R;
import com.selrator.application.TgamApplication;
import com.selrator.models.Expirable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.Days;

/**
 * Articles are equal by id alone; hashCode is the id's own hash, so equal ids always hash
 * equal.
 */
public class Article extends Expirable {
  @SerializedName("headline")
  public String headline;

  @SerializedName("deck")
  public String deck;

  @SerializedName("body")
  public String body;

  @SerializedName("label")
  public String label;

  @SerializedName("byline")
  public String byline;

  @SerializedName("creditline")
  public String creditline;

  /**
   * These defaults survive only when the JSON omits the key, because Gson builds the object
   * through the no-argument constructor, which runs field initializers.
   */
  @SerializedName("template")
  public ArticleTemplate template = ArticleTemplate.DEFAULT;

  @SerializedName("type")
  public ArticleType type = ArticleType.NEWS;

  @SerializedName("id")
  public String id;

  @SerializedName("url")
  public String url;

  @SerializedName("colour")
  public String colour;

  /**
   * Filled from the JSON key reference_id, not from a key named after the field.
   */
  @SerializedName("reference_id")
  public String videoId;

  @SerializedName("PD_video_urls")
  protected List<VideoProperties> videoProperties;

  @SerializedName("dates")
  public ArticleDates dates;

  @SerializedName("embeddableCode")
  protected String embeddableCode;

  @SerializedName("embeddableCodeMobile")
  protected String embeddableCodeMobile;

  /**
   * Keyed by ImageSize.value. Each list keeps images of that size in the order they were added,
   * and index 0 is the default pick.
   */
  @SerializedName("images")
  public HashMap<String, List<ArticleImage>> images = new HashMap<String, List<ArticleImage>>();

  @SerializedName("thumbnails")
  public HashMap<String, List<ArticleImage>> thumbnails = new HashMap<String, List<ArticleImage>>();

  @SerializedName("sections")
  public ArticleSections articleSections;

  @SerializedName("relations")
  public List<String> relatedArticleIds;

  public String getZoneId() {
    // Gives "" when there are no sections; otherwise it gives the sections' zone list joined with
    // commas.
    return articleSections == null ? "" : articleSections.getZoneId();
  }

  public Article() {
  }

  public Article(String id) {
    this.id = id;
  }

  public int getAgeInDays() {
    // Counts whole days from publication to now, dropping partial days. With no published date,
    // Joda treats the null instant as now, so the result is 0.
    return Days.daysBetween(new DateTime(getPublishedDate()), new DateTime(System.currentTimeMillis())).getDays();
  }

  public void addImage(String size, ArticleImage image) {
    // The first image for a size creates its list and later ones append, so call order sets the
    // index order.
    if (!images.containsKey(size)) {
      List<ArticleImage> imageList = new ArrayList<ArticleImage>();

      imageList.add(image);
      images.put(size, imageList);
    } else {
      List<ArticleImage> imageList = images.get(size);

      imageList.add(image);
    }
  }

  public ArticleImage getFirstImageForKey(String size) {
    if (images.containsKey(size)) {
      List<ArticleImage> imageList = images.get(size);
      // Returns null when the size key is absent or its list is empty.
      if (imageList.size() > 0)
        return imageList.get(0);
    }
    return null;
  }

  public String getAuthor() {
    String author = this.byline;

    // An empty byline counts as missing and is replaced by the app name string.
    if (author == null || author.isEmpty()) {
      author = TgamApplication.getAppContext().getResources().getString(R.string.app_name);
    }
    return author;
  }

  public DateTime getPublishedDate() {
    return dates == null ? null : dates.published;
  }

  public DateTime getUpdatedDate() {
    return dates == null ? null : dates.updated;
  }

  public ArticleImage getImage(int containerWidth) {
    return getImage(containerWidth, 0);
  }

  public ArticleImage getThumbnail() {
    // Takes the first non-empty thumbnail list the HashMap yields, then that list's first entry.
    // With no thumbnails it falls back to the cl-4 image, which itself falls back to any size.
    List<ArticleImage> thumb = getFirstImageList(thumbnails);
    if (thumb != null && thumb.size() > 0) {
      return thumb.get(0);
    } else {
      return getImageForSize(ImageSize.CL_4);
    }
  }

  public ArticleImage getImage(int containerWidth, int imageIndex, boolean showThumbnailWhenAvailable) {
    ArticleImage thumbnail = null;

    // With the flag set, whatever getThumbnail finds wins over a better-fitting size. The
    // width-based pick runs only when getThumbnail finds nothing.
    if (showThumbnailWhenAvailable) {
      thumbnail = getThumbnail();
    }

    if (thumbnail == null) {
      thumbnail = getImage(containerWidth, imageIndex);
    }

    return thumbnail;
  }

  public ArticleImage getImage(int containerWidth, int imageIndex) {
    /**
     * Rules:
     * - smaller than CL-2 always use CL-2
     * - use any CL-x in between
     * - if full-width, use CL-F
     */
    ImageSize bestFitImageSize = ImageSize.getBestFitImageSize(containerWidth);

    // Example: a 400-wide container picks cl-6 (460), the narrowest size still at least 400 wide.
    // imageIndex then selects within that size's list.
    return getImageForSize(bestFitImageSize, imageIndex);
  }

  public ArticleImage getImageForSize(ImageSize size) {
    return getImageForSize(size, 0);
  }

  public ArticleImage getImageForSize(ImageSize size, int imageIndex) {
    List<ArticleImage> imageList = getImagesForSize(size);

    // An index past the end returns null instead of throwing.
    if (imageList == null || imageList.size() <= imageIndex)
      return null;

    return imageList.get(imageIndex);
  }

  public List<ArticleImage> getImagesForSize(ImageSize size) {
    // Looks up by the enum's string key, so images stored under other keys are reached only
    // through the fallback below.
    List<ArticleImage> imageList = images.get(size.value);

    // Falls back to the first non-empty list of any size, so imageIndex then indexes into that
    // other size's list. With no images at all, the result stays null or empty.
    if ((imageList == null || imageList.size() == 0) && hasImage()) {
      imageList = getFirstImageList(images);
    }
    return imageList;
  }

  public int getImageCount() {
    // Counts only cl-2 images. An article whose images are all under other keys reports 0.
    List<ArticleImage> imageList = images.get(ImageSize.CL_2.value);
    return imageList == null ? 0 : imageList.size();
  }

  public String getFirstRelatedArticleId() {
    return (relatedArticleIds == null || relatedArticleIds.isEmpty()) ? null : relatedArticleIds.get(0);
  }

  public String getSectionName() {
    // The section name here is the home section, not the navigation section.
    return getHomeSectionName();
  }

  public String getSectionUniqueName() {
    return getHomeSectionUniqueName();
  }

  public String getHomeSectionName() {
    // Returns null if either the sections block or the home section is missing.
    return articleSections == null ? null : (articleSections.homeSection == null ? null : articleSections.homeSection.name);
  }

  public String getNavSectionName() {
    return articleSections == null ? null : (articleSections.navSection == null ? null : articleSections.navSection.name);
  }

  public String getHomeSectionUniqueName() {
    return articleSections == null ? null : (articleSections.homeSection == null ? null : articleSections.homeSection.uniqueName);
  }

  public String getNavSectionUniqueName() {
    return articleSections == null ? null : (articleSections.navSection == null ? null : articleSections.navSection.uniqueName);
  }

  public String getEmbeddableCode() {
    // The mobile code wins whenever it is non-empty; otherwise the desktop code is returned, and
    // that may be null.
    return (embeddableCodeMobile != null && !embeddableCodeMobile.isEmpty()) ? embeddableCodeMobile : embeddableCode;
  }

  public VideoProperties getVideoProperties() {
     // Only the first video entry is used. Returns null when the list is missing or empty.
     return videoProperties != null && videoProperties.size() > 0 ? videoProperties.get(0) : null;
  }

  public boolean hasImage() {
    // True when any size key holds at least one image.
    for (List<ArticleImage> list : images.values()) {
      if (list != null && list.size() > 0)
        return true;
    }
    return false;
  }

  public boolean useFeatureArticleTemplate() {
    return template == ArticleTemplate.FEATURE;
  }

  public boolean useReviewArticleTemplate() {
    // Always false, whatever the template.
    return false;
  }

  public boolean useDefaultArticleTemplate() {
    return template == ArticleTemplate.DEFAULT;
  }

  @Override
  public int hashCode() {
    return id == null ? 0 : id.hashCode();
  }

  @Override
  public boolean equals(Object o) {
    if (!(o instanceof Article)) {
      return false;
    }
    String otherId = ((Article) o).id;
    return id == null ? otherId == null : id.equals(otherId);
  }

  private List<ArticleImage> getFirstImageList(HashMap<String, List<ArticleImage>> imagesBySize) {
    List<ArticleImage> firstList = null;

    // HashMap iteration order is unspecified, so when several sizes are non-empty, the chosen list
    // is not tied to a particular size.
    for (List<ArticleImage> list : imagesBySize.values()) {
      if (list != null && list.size() > 0) {
        firstList = list;
        break;
      }
    }

    return firstList;
  }
}
