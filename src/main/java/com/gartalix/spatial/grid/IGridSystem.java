/*
 * Read by callers that need a grid's starting level, origin and per-level resolution table.
 */
package com.gartalix.spatial.grid;

/**
 * 格网系统：原点为左上角 (minX, maxY)，每级一个分辨率
 */
public interface IGridSystem {
  Integer getBeginLevel();

  double getMinX();

  double getMaxY();

  double[] getResolutions();
}
