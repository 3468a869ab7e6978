package app.resources.ids;

/**
 * Holds a generated Android resource id.
 */
public final class ResourceIdHolder {
  /**
   * A generated id is valid only for the build whose resources produced it.
   */
  public static final int stringResId;

  static {
    stringResId = 2131821224;
  }
}
