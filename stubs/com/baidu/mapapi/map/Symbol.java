// Stand-in for the Baidu map SDK v2 (not served): the style of a shape.
package com.baidu.mapapi.map;

public class Symbol {

	Color lineColor;
	int lineWidth;

	public void setLineSymbol(Color color, int width) {
		lineColor = color;
		lineWidth = width;
	}

	public class Color {
		public int red;
		public int green;
		public int blue;
		public int alpha;
	}
}
