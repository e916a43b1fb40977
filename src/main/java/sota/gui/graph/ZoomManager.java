/*
 * Holds graph drawing sizes for eight zoom levels, from 0 (largest) to 7 (smallest). Each getter
 * indexes its table by the current zoomLevel, and zoomIn and zoomOut move that level within 0 to
 * maxZoomLevel.
 */
package sota.gui.graph;

public class ZoomManager {

    /**
     * Every table has eight entries, one per level, so maxZoomLevel must stay at 7 or the getters
     * index past the end.
     */
    private int[] nodeHeight = { 40, 30, 25, 20, 15, 12, 8, 6 };
    private int[] nodeWidth = { 50, 50, 45, 40, 35, 12, 8, 6 };

    /**
     * The condition sizes drop to zero from level 4 on.
     */
    private int[] condYOffset = { 4, 2, 1, 0, 0, 0, 0, 0 };
    private int[] condYDist = { 8, 7, 6, 5, 0, 0, 0, 0 };
    private int[] condHeight = { 7, 6, 5, 4, 0, 0, 0, 0 };
    private int[] condWidth = { 7, 6, 5, 4, 0, 0, 0, 0 };

    private int[] arrowXScale = { 6, 6, 5, 5, 5, 4, 4, 3 };
    private int[] arrowYScale = { 3, 3, 3, 3, 2, 2, 2, 2 };

    private int[] padding = { 16, 14, 12, 10, 10, 10, 8, 4 };

    private int maxZoomLevel = 7;
    private int zoomLevel = 0;

    public int getPadding() {
        return padding[zoomLevel];
    }

    /**
     * A lower level means larger drawing. At level 0 this returns false and leaves the level as it
     * is.
     */
    public boolean zoomIn() {
        if (zoomLevel > 0) {
            --zoomLevel;
            return true;
        }
        return false;
    }

    /**
     * At maxZoomLevel this returns false and leaves the level as it is.
     */
    public boolean zoomOut() {
        if (zoomLevel < maxZoomLevel) {
            ++zoomLevel;
            return true;
        }
        return false;
    }

    public int getZoomLevel() {
        return zoomLevel;
    }

    public int getNodeHeight() {
        return nodeHeight[zoomLevel];
    }

    public int getNodeWidth() {
        return nodeWidth[zoomLevel];
    }

    public int getCondYOffset() {
        return condYOffset[zoomLevel];
    }

    public int getCondYDist() {
        return condYDist[zoomLevel];
    }

    public int getCondHeight() {
        return condHeight[zoomLevel];
    }

    public int getCondWidth() {
        return condWidth[zoomLevel];
    }

    public int getArrowXScale() {
        return arrowXScale[zoomLevel];
    }

    public int getArrowYScale() {
        return arrowYScale[zoomLevel];
    }

    public boolean showButtonText() {
        // Button text is shown on levels 0 through 4 only.
        return zoomLevel <= 4;
    }

    public int getMaxZoomLevel() {
        return maxZoomLevel;
    }

}
