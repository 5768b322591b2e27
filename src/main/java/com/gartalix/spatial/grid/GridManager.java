/*
 * Builds a fixed registry of quadtree grids at class load and hands out either the shared grid or
 * a copy with its origin or resolutions replaced.
 */
package com.gartalix.spatial.grid;

import com.gartalix.spatial.grid.Constants.GRID_TYPE;
import com.gartalix.spatial.grid.Constants.GRID_UNIT;
import java.util.HashMap;
import java.util.Map;

/**
 * 已知格网 <type>_<unit>_base512：度格网原点 (-180, 90)，分辨率 0.703125 / 2^z；
 * 米格网原点 (-20037508.342789244, 20037508.342789244)，分辨率 78271.51696402048 / 2^z（z = 0..20）
 */
public class GridManager {
  private static final int MAX_LEVEL = 20;
  private static final Map<String, QuadtreeGrid> GRIDS = new HashMap<>();

  static {
    for (GRID_TYPE type : GRID_TYPE.values()) {
      for (GRID_UNIT unit : GRID_UNIT.values()) {
        // Six grids, one per type and unit, for example "esri_meter_base512"; the type changes
        // only the name.
        String name = type.name() + "_" + unit.name() + "_base512";
        boolean degree = unit == GRID_UNIT.degree;
        double extent = degree ? 180 : 20037508.342789244;
        double[] resolutions = new double[MAX_LEVEL + 1];
        for (int z = 0; z <= MAX_LEVEL; z++) {
          // At level 0 one 512-pixel tile spans the full width: 0.703125 × 512 = 360 degrees, and
          // 78271.51696402048 × 512 ≈ 40075016.69 = 2 × 20037508.34 meters. Each further level
          // halves the resolution.
          resolutions[z] = (degree ? 0.703125 : 78271.51696402048) / Math.pow(2, z);
        }
        GRIDS.put(name, new QuadtreeGrid(-extent, degree ? 90 : extent, resolutions));
      }
    }
  }

  public static QuadtreeGrid getQuadtreeGrid(String gridTreeName) {
    return GRIDS.get(gridTreeName);
  }

  /**
   * 取命名格网，origin 与 resolutions 不为 null 时替换其原点与分辨率
   */
  public static QuadtreeGrid getQuadtreeGrid(String gridTreeName, int[] origin, double[] resolutions) {
    QuadtreeGrid grid = GRIDS.get(gridTreeName);
    // An unknown name gives null even when overrides are passed; with no overrides the shared
    // instance is returned.
    if (grid == null || (origin == null && resolutions == null)) {
      return grid;
    }
    // A new grid is built, so the registered one is unchanged; when only origin is given, the
    // resolutions array is the registered grid's own array.
    return new QuadtreeGrid(origin != null ? origin[0] : grid.getMinX(),
        origin != null ? origin[1] : grid.getMaxY(), resolutions != null ? resolutions : grid.getResolutions());
  }
}
