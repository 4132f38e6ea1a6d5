/*
 * Holds a StartIndex and EndIndex pair of ints, both 0 until set; nothing checks their order or
 * range.
 */
package Models;

public class Interzis {
    int StartIndex;
    int EndIndex;

    public int getStartIndex() {
        return StartIndex;
    }

    public void setStartIndex(int startIndex) {
        StartIndex = startIndex;
    }

    public int getEndIndex() {
        return EndIndex;
    }

    public void setEndIndex(int endIndex) {
        EndIndex = endIndex;
    }
}
