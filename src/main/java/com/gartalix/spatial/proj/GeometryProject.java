/*
 * Converts a bounding-box string between longitude/latitude and spherical Web Mercator by
 * projecting its two corners separately.
 */
package com.gartalix.spatial.proj;

import java.util.Objects;

/**
 * 范围 "minx,miny,maxx,maxy" 在经纬度与 Web Mercator 之间按球面公式转换
 */
public class GeometryProject {
  private static final double R = 6378137.0;
  // Web Mercator 的纬度界限（±85.0511287798°），超出的纬度按界限投影
  private static final double MAX_LAT = Math.toDegrees(Math.atan(Math.sinh(Math.PI)));

  public static String transformBBox(String bbox, Integer srcSrid, Integer targetSrid) {
    // The same srid on both sides, including both null, returns the input without parsing it.
    if (Objects.equals(srcSrid, targetSrid)) {
      return bbox;
    }
    String[] parts = bbox.split(",");
    double[] p = new double[4];
    for (int i = 0; i < 4; i++) {
      // Fewer than four parts or a non-number throws; parts beyond the fourth are ignored.
      p[i] = Double.parseDouble(parts[i].trim());
    }
    boolean toMercator = isMercator(targetSrid);
    // Exactly one side must be 3857 or 900913; any other id, or null, is treated as
    // longitude/latitude.
    if (toMercator == isMercator(srcSrid)) {
      throw new IllegalArgumentException("不支持的坐标转换：" + srcSrid + " -> " + targetSrid);
    }
    double[] min = toMercator ? toMercator(p[0], p[1]) : toLonLat(p[0], p[1]);
    double[] max = toMercator ? toMercator(p[2], p[3]) : toLonLat(p[2], p[3]);
    return min[0] + "," + min[1] + "," + max[0] + "," + max[1];
  }

  private static boolean isMercator(Integer srid) {
    return srid != null && (srid == 3857 || srid == 900913);
  }

  private static double[] toMercator(double lon, double lat) {
    double x = Math.toRadians(lon) * R;
    double held = Math.min(MAX_LAT, Math.abs(lat));
    // Example: lon 180 gives x = π·R = 20037508.342789244, and lat 90 is held at MAX_LAT, which
    // gives y = π·R because log(tan(π/4 + MAX_LAT/2)) = π. copySign restores the sign for southern
    // latitudes.
    double y = Math.copySign(Math.log(Math.tan(Math.PI / 4 + Math.toRadians(held) / 2)) * R, lat);
    return new double[]{x, y};
  }

  private static double[] toLonLat(double x, double y) {
    double lon = Math.toDegrees(x / R);
    // Inverse of toMercator: y = 0 gives latitude 0, and y = π·R gives about 85.0511 degrees.
    double lat = Math.toDegrees(2 * Math.atan(Math.exp(y / R)) - Math.PI / 2);
    return new double[]{lon, lat};
  }
}
