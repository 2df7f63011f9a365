/*
 * Maps integer component codes to editor route names and tells which codes mean a publishing flow.
 */
package com.tds.moment;

public enum MomentComponent {
  COMMON(0), MOMENT(1), VIDEO(2), USER(3);

  final int type;


  MomentComponent(int type) {
    this.type = type;
  }

  public static String toComponent(int type) {
    if (type == MOMENT.type) {
      return "moment-editor";
    } else if (type == VIDEO.type) {
      return "video-editor";
    } else if (type == USER.type) {
      return "user";
    }
    // COMMON and unknown codes map to an empty string.
    return "";
  }

  public static boolean isPublish(int type) {
    return type == VIDEO.type || type == MOMENT.type;
  }
}
