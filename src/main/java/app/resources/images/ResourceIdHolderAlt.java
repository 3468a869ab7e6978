package app.resources.images;

/**
 * Holds a generated Android resource id.
 */
public final class ResourceIdHolderAlt {
  /**
   * A generated id is valid only for the build whose resources produced it.
   */
  public static final int imageResId;

  static {
    imageResId = 2131231034;
  }
}
