package ads.core;

import app.auth.ContentProgressProvider2;

/**
 * Mutable holder. Every field stays null until its setter runs, and the setters accept null.
 */
public class AdInfo {
  private String title;
  private String url;
  /**
   * The type field holds a ContentProgressProvider2.
   */
  private ContentProgressProvider2 type;
  private Object payload;

  public String getTitle() {
    return title;
  }

  public String getUrl() {
    return url;
  }

  public ContentProgressProvider2 getType() {
    return type;
  }

  public Object getPayload() {
    return payload;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public void setUrl(String url) {
    this.url = url;
  }

  public void setType(ContentProgressProvider2 type) {
    this.type = type;
  }

  public void setPayload(Object payload) {
    this.payload = payload;
  }
}
