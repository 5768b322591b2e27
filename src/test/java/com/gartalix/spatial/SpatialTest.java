/*
 * Checks the named quadtree grids from GridManager, the grid unit chosen for an SRID, and
 * bounding-box transforms between EPSG:4326 and Web Mercator. Grids are looked up by names such as
 * tdt_degree_base512, and an origin and resolutions passed in replace the defaults of the named
 * grid.
 */
package com.gartalix.spatial;

import static org.junit.jupiter.api.Assertions.*;

import com.gartalix.spatial.grid.Constants.GRID_UNIT;
import com.gartalix.spatial.grid.GridManager;
import com.gartalix.spatial.grid.IGridSystem;
import com.gartalix.spatial.proj.GeometryProject;
import org.junit.jupiter.api.Test;

class SpatialTest {

  @Test
  void namedGridsHaveTheirOriginAndHalvingResolutions() {
    IGridSystem degree = GridManager.getQuadtreeGrid("tdt_degree_base512");
    assertEquals(-180, degree.getMinX());
    assertEquals(90, degree.getMaxY());
    // Resolutions halve at each level, so level 10 is 0.703125 / 2^10, where 0.703125 is 360 /
    // 512.
    assertEquals(0.703125 / 1024, degree.getResolutions()[10]);
    IGridSystem meter = GridManager.getQuadtreeGrid("gvtile_meter_base512");
    // The top edge of the meter grid is Web Mercator's half extent, 20037508.342789244 m, and the
    // grid has 21 levels.
    assertEquals(20037508.342789244, meter.getMaxY());
    assertEquals(21, meter.getResolutions().length);
    // An unknown grid name gives null.
    assertNull(GridManager.getQuadtreeGrid("nope_meter_base512"));
  }

  @Test
  void givenOriginAndResolutionsReplaceTheNamedOnes() {
    IGridSystem grid = GridManager.getQuadtreeGrid("esri_meter_base512", new int[]{-100, 200}, new double[]{8, 4});
    assertEquals(-100, grid.getMinX());
    assertEquals(200, grid.getMaxY());
    assertArrayEquals(new double[]{8, 4}, grid.getResolutions());
    // Passing null for the origin and resolutions keeps the named grid's defaults, so the degree
    // grid's left edge stays at -180.
    assertEquals(-180, GridManager.getQuadtreeGrid("esri_degree_base512", null, null).getMinX());
  }

  @Test
  void gridUnitBySrid() {
    assertEquals(GRID_UNIT.degree, Constants.getGridUnitBySrid(4490));
    assertEquals(GRID_UNIT.meter, Constants.getGridUnitBySrid(900913));
    // An SRID missing from the tables, or a null SRID, yields null rather than a unit.
    assertNull(Constants.getGridUnitBySrid(2385));
    assertNull(Constants.getGridUnitBySrid(null));
  }

  @Test
  void bboxGoesToWebMercatorAndBack() {
    // When source and target SRIDs are the same, the string comes back unchanged.
    assertEquals("1,2,3,4", GeometryProject.transformBBox("1,2,3,4", 4326, 4326));
    String[] m = GeometryProject.transformBBox("-180,0,180,85.05112877980659", 4326, 3857).split(",");
    assertEquals(-20037508.342789244, Double.parseDouble(m[0]), 1e-6);
    assertEquals(0, Double.parseDouble(m[1]), 1e-6);
    assertEquals(20037508.342789244, Double.parseDouble(m[3]), 1e-3);
    // latitudes beyond ±85.0511287798° are held at Web Mercator's limit
    assertEquals("-2.0037508342789244E7,-2.0037508342789244E7,2.0037508342789244E7,2.0037508342789244E7",
        GeometryProject.transformBBox("-180,-90,180,90", 4326, 3857));
    // In Web Mercator, 1113194.9079327357 m is 10 degrees of longitude and 2226389.8158654715 m is
    // 20 degrees, and the max y maps back to about 10 degrees of latitude.
    String[] back = GeometryProject.transformBBox("1113194.9079327357,0,2226389.8158654715,1118889.9748579597", 3857, 4326).split(",");
    assertEquals(10, Double.parseDouble(back[0]), 1e-9);
    assertEquals(20, Double.parseDouble(back[2]), 1e-9);
    assertEquals(10, Double.parseDouble(back[3]), 1e-6);
  }
}
