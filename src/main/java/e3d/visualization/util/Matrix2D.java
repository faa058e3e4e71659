package e3d.visualization.util;

import e3d.utils.ArrayFactory;
import e3d.utils.ObjectFactory;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 *
 *
 * TODO: See if we need a way to perform vectorial actions on the matrix :
 * transpost, det, multiply by vector, etc.
 */
public class Matrix2D<V> {

	/**
	 * Immutable cell position. Equality and hash depend only on x and y.
	 */
	public static class Coordinates {
		public final int x, y;

		public Coordinates(int x, int y) {
			this.x = x;
			this.y = y;
		}

		@Override
		public boolean equals(Object object) {
			if (this == object) {
				return true;
			}
			if (!(object instanceof Coordinates)) {
				return false;
			}
			if (this.x == ((Coordinates) object).x && this.y == ((Coordinates) object).y) {
				return true;
			}
			return false;
		}

		@Override
		public int hashCode() {
			// Equal coordinates always hash alike. Distinct ones can collide, e.g. (0, 13541) and
			// (1, 0), and a large x wraps on int overflow; equals still tells such keys apart.
			return this.x * 13541 + this.y;
		}

		@Override
		public String toString() {
			return new StringBuilder("(").append(this.x).append(", ").append(this.y).append(")").toString();
		}

	}

	/**
	 * Elements are stored in row-major order: cell (x, y) is at x + y * width, so the length is
	 * width * height. The array is null after clear() or after the factory-only constructor.
	 */
	protected V[] values;
	protected int width, height;
	protected double left, top, right, bottom;

	protected final ArrayFactory<V> arrayFactory;
	protected final ObjectFactory<V> valueFactory;

	public Matrix2D(ArrayFactory<V> arrayFactory, ObjectFactory<V> valueFactory) {
		this.arrayFactory = arrayFactory;
		this.valueFactory = valueFactory;
		this.values = null;
		this.width = 0;
		this.height = 0;
		this.left = 0;
		this.right = 0;
		this.top = 0;
		this.bottom = 0;
	}

	public Matrix2D(Matrix2D<V> matrix) {
		this.arrayFactory = matrix.arrayFactory;
		this.valueFactory = matrix.valueFactory;
		// values must be null and the size zero before set(), so setSize() allocates a fresh array
		// whenever the source is not empty.
		this.values = null;
		this.width = 0;
		this.height = 0;
		this.set(matrix);
	}

	public Matrix2D(int width, int height, ArrayFactory<V> arrayFactory, ObjectFactory<V> valueFactory) {
		this.arrayFactory = arrayFactory;
		this.valueFactory = valueFactory;
		this.left = 0;
		this.top = 0;
		this.right = width;
		this.bottom = height;
		this.width = width;
		this.height = height;
		this.createValues();
	}

	@Override
	public Matrix2D<V> clone() {
		return new Matrix2D<>(this);
	}

	/**
	 * Erases all data.
	 *
	 */
	public void clear() {
		this.values = null;
		this.width = 0;
		this.height = 0;
	}

	/**
	 * Resizes the matrix
	 *
	 * @param width
	 * @param height
	 */
	public void setSize(int width, int height) {
		// The array is reallocated, and refilled through createValues(), only when a dimension
		// changes. An equal size keeps the current elements. Bounds are never touched here.
		if (this.width != width || this.height != height) {
			this.width = width;
			this.height = height;
			this.createValues();
		}
	}

	/**
	 * Copies data from another matrix.
	 *
	 * @param matrix
	 */
	public void set(Matrix2D<V> matrix) {
		this.left = matrix.left;
		this.right = matrix.right;
		this.top = matrix.top;
		this.bottom = matrix.bottom;
		// The size call may replace the array, so elements are copied only after it.
		this.setSize(matrix.width, matrix.height);
		int s = matrix.width * matrix.height;
		for (int i = 0; i < s; i++) {
			// Only non-null source entries are written, each through arrayFactory.copy rather than
			// shared.
			if (matrix.values[i] != null) {
				this.values[i] = this.arrayFactory.copy(matrix.values[i]);
			}
		}
	}

	/**
	 * Change matrix size from the given one dimensional array, which length
	 * must equal width x height. If values is set to null, the current
	 * elements are kept and only the dimensions change.
	 *
	 * @param width
	 * @param height
	 * @param values
	 */
	public void reshape(int width, int height, V[] values) {
		// With values null, the element count must stay the same and the current elements are
		// reread in row-major order under the new size, e.g. a 2 x 3 matrix becomes 3 x 2 with the
		// same six entries. Otherwise values must hold exactly width * height entries.
		if ((values == null && (width * height != this.width * this.height))
				|| (values != null && width * height != values.length)) {
			throw new RuntimeException("Number of elements (" + (values == null ? this.values.length : values.length)
					+ ") does not match theoretical value (" + width + " x " + height + ")");
		}
		this.width = width;
		this.height = height;
		if (values != null) {
			// The current array is reused when its length already fits. Entries are assigned by
			// reference.
			if (this.values == null || values.length != this.values.length) {
				this.values = this.arrayFactory.create(values.length);
			}
			for (int i = 0; i < values.length; i++) {
				this.values[i] = values[i];
			}
		}
	}

	/**
	 * The left, top, right, and bottom represent what the x, y values mean. Eg
	 * if 0 <= x <= 10 and 0 <= y <= 6, and the matrix is 100 pixels by 60,
	 * then, left = 0, right = 10, top = 0, bottom = 6. This can be used, for
	 * instance in a data plot.
	 *
	 * @param left
	 * @param top
	 * @param right
	 * @param bottom
	 */
	public void setBounds(double left, double top, double right, double bottom) {
		this.left = left;
		this.right = right;
		this.top = top;
		this.bottom = bottom;
	}

	/**
	 * The left, top, right, and bottom represent what the x, y values mean. Eg
	 * if 0 <= x <= 10 and 0 <= y <= 6, and the matrix is 100 pixels by 60,
	 * then, left = 0, right = 10, top = 0, bottom = 6. This can be used, for
	 * instance in a data plot.
	 *
	 * @see #setBounds(double, double, double, double)
	 * @return
	 */
	public double left() {
		return this.left;
	}

	/**
	 * The left, top, right, and bottom represent what the x, y values mean. Eg
	 * if 0 <= x <= 10 and 0 <= y <= 6, and the matrix is 100 pixels by 60,
	 * then, left = 0, right = 10, top = 0, bottom = 6. This can be used, for
	 * instance in a data plot.
	 *
	 * @see #setBounds(double, double, double, double)
	 * @return
	 */
	public double right() {
		return this.right;
	}

	/**
	 * The left, top, right, and bottom represent what the x, y values mean. Eg
	 * if 0 <= x <= 10 and 0 <= y <= 6, and the matrix is 100 pixels by 60,
	 * then, left = 0, right = 10, top = 0, bottom = 6. This can be used, for
	 * instance in a data plot.
	 *
	 * @see #setBounds(double, double, double, double)
	 * @return
	 */
	public double top() {
		return this.top;
	}

	/**
	 * The left, top, right, and bottom represent what the x, y values mean. Eg
	 * if 0 <= x <= 10 and 0 <= y <= 6, and the matrix is 100 pixels by 60,
	 * then, left = 0, right = 10, top = 0, bottom = 6. This can be used, for
	 * instance in a data plot.
	 *
	 * @see #setBounds(double, double, double, double)
	 * @return
	 */
	public double bottom() {
		return this.bottom;
	}

	/**
	 * Cells per domain unit, e.g. width 100 over left 0 to right 10 gives 10. Equal left and right
	 * make this infinite or NaN.
	 */
	public double xZoom() {
		return this.width / (this.right - this.left);
	}

	public double yZoom() {
		return this.height / (this.bottom - this.top);
	}

	/**
	 * Maps a cell position back to the domain, e.g. cell 50 with zoom 10 and left 0 gives 5.
	 */
	public double xZoom(double x) {
		return x / this.xZoom() + this.left();
	}

	public double yZoom(double y) {
		return y / this.yZoom() + this.top();
	}

	/**
	 * Valid cells are 0 <= x < width and 0 <= y < height.
	 */
	public boolean isIn(long x, long y) {
		if (x < 0 || x >= this.width || y < 0 || y >= this.height) {
			return false;
		}
		return true;
	}

	public int width() {
		return this.width;
	}

	public int height() {
		return this.height;
	}

	/**
	 * Writes outside the matrix are silently ignored.
	 */
	public void set(int x, int y, V val) {
		if (this.isIn(x, y)) {
			this.values[x + y * this.width] = val;
		}
	}

	/**
	 * A domain value equal to right or bottom maps to width or height, which is outside, so the
	 * write is ignored.
	 */
	public void set(double x, double y, V val) {
		this.set(this.x(x), this.y(y), val);
	}

	/**
	 * Returns null outside the matrix, which callers cannot tell apart from a stored null.
	 */
	public V get(int x, int y) {
		if (this.isIn(x, y)) {
			return this.values[x + y * this.width];
		} else {
			return null;
		}
	}

	public V get(double x, double y) {
		return this.get(this.x(x), this.y(y));
	}

	/**
	 * If only one position is outside, the inside cell receives null and nothing is written
	 * outside.
	 */
	public void exchange(int x1, int y1, int x2, int y2) {
		V v1 = this.get(x1, y1), v2 = this.get(x2, y2);
		this.set(x1, y1, v2);
		this.set(x2, y2, v1);
	}

	public void exchange(double x1, double y1, double x2, double y2) {
		this.exchange(this.x(x1), this.y(y1), this.x(x2), this.y(y2));
	}

	/**
	 * Pairs are swapped up to width / 2, so for an odd width the middle column stays in place.
	 */
	public void mirrorHorizontal() {
		for (int y = 0; y < this.height; y++) {
			for (int x = 0; x < this.width / 2; x++) {
				this.exchange(x, y, this.width - 1 - x, y);
			}
		}
	}

	public void mirrorVertical() {
		for (int y = 0; y < this.height / 2; y++) {
			for (int x = 0; x < this.width; x++) {
				this.exchange(x, y, x, this.height - 1 - y);
			}
		}
	}

	/**
	 * Old cell (x, y) lands at new (height - 1 - y, x): each old column, read bottom to top,
	 * becomes a new row. The size changes only after the copy because get() still indexes with the
	 * old width. Bounds are not swapped.
	 */
	public void rotateLeft() {
		int h = this.width;
		int w = this.height;
		V[] values = this.arrayFactory.create(w * h);
		int i = 0;
		for (int x = 0; x < h; x++) {
			for (int y = w - 1; y >= 0; y--) {
				values[i] = this.get(x, y);
				i++;
			}
		}
		this.width = w;
		this.height = h;
		this.values = values;
	}

	/**
	 * Old cell (x, y) lands at new (y, width - 1 - x): old columns, taken from last to first,
	 * become the new rows, each read top to bottom.
	 */
	public void rotateRight() {
		int h = this.width;
		int w = this.height;
		V[] values = this.arrayFactory.create(w * h);
		int i = 0;
		for (int x = h - 1; x >= 0; x--) {
			for (int y = 0; y < w; y++) {
				values[i] = this.get(x, y);
				i++;
			}
		}
		this.width = w;
		this.height = h;
		this.values = values;
	}

	/**
	 * Inserts a new row of raw data at the given index.
	 *
	 * @param row
	 *            start at 0. For 0, the added row is inserted at the beginning
	 *            of the matrix. For this.height(), the new row is added at the
	 *            end.
	 * @param values
	 *            length must equal this.width(). If set to null, the values
	 *            become null, otherwise, they are directly set to the
	 *            corresponding elements of the array.
	 */
	public void insertRow(int row, V[] values) {
		// Rows at or after row move down one, and row must lie in 0..height. With values null, the
		// new row is left as arrayFactory.create leaves it. Inserted values are stored by
		// reference.
		int h = this.height + 1;
		V[] v = this.arrayFactory.create(this.width * h);
		for (int y = 0; y < this.height; y++) {
			for (int x = 0; x < this.width; x++) {
				v[x + (y >= row ? y + 1 : y) * this.width] = this.values[x + y * this.width];
			}
		}
		if (values != null) {
			for (int x = 0; x < this.width; x++) {
				v[x + row * this.width] = values[x];
			}
		}
		this.values = v;
		this.height = h;
	}

	/**
	 * Inserts a new column of raw data at the given index.
	 *
	 * @param col
	 *            start at 0. For 0, the column is added at the beginning, and
	 *            at the end for this.width().
	 * @param values
	 *            length must equal this.height(). If null, all added values are
	 *            set to null, otherwise, the array directly serves as element
	 *            source.
	 */
	public void insertCol(int col, V[] values) {
		// Columns at or after col move right one, and col must lie in 0..width.
		int w = this.width + 1;
		V[] v = this.arrayFactory.create(w * this.height);
		for (int y = 0; y < this.height; y++) {
			for (int x = 0; x < this.width; x++) {
				v[(x >= col ? x + 1 : x) + y * w] = this.values[x + y * this.width];
			}
		}
		if (values != null) {
			for (int y = 0; y < this.height; y++) {
				v[col + y * w] = values[y];
			}
		}
		this.values = v;
		this.width = w;
	}

	/**
	 * Removes a row.
	 *
	 * @param row
	 *            must be in [0, this.height()[.
	 */
	public void removeRow(int row) {
		// Rows after row move up one, and the removed row's elements are dropped.
		int h = this.height - 1;
		V[] v = this.arrayFactory.create(this.width * h);
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < this.width; x++) {
				v[x + y * this.width] = this.values[x + (y >= row ? y + 1 : y) * this.width];
			}
		}
		this.values = v;
		this.height = h;
	}

	/**
	 * Removes a column.
	 *
	 * @param col
	 *            must be in [0, this.width()[.
	 */
	public void removeCol(int col) {
		// Columns after col move left one.
		int w = this.width - 1;
		V[] v = this.arrayFactory.create(w * this.height);
		for (int y = 0; y < this.height; y++) {
			for (int x = 0; x < w; x++) {
				v[x + y * w] = this.values[(x >= col ? x + 1 : x) + y * this.width];
			}
		}
		this.values = v;
		this.width = w;
	}

	/**
	 * This method returns the x integer value that corresponds to <i>x</i> in
	 * the matrix domain.
	 *
	 * @param x
	 *            a real value between this.left and this.right.
	 * @return the corresponding x position in the matrix array.
	 */
	public int x(double x) {
		// The cast truncates toward zero. With left 0, right 10 and width 100, 2.57 gives 25 and
		// -0.05 gives 0 rather than -1, so values just left of left still land in the first cell.
		return (int) (((x - this.left) / (this.right - this.left)) * this.width);
	}

	/**
	 * This method returns the y integer value that corresponds to <i>y</i> in
	 * the matrix domain.
	 *
	 * @param y
	 *            a real value between this.top and this.bottom.
	 * @return the corresponding y position in the matrix array.
	 */
	public int y(double y) {
		return (int) (((y - this.top) / (this.bottom - this.top)) * this.height);
	}

	/**
	 * @return the 1-D array, directly of the element matrix. Do not alter
	 *         except if you know what you are doing. Start left top horizontal
	 *         and vertically.
	 */
	public V[] toArray() {
		// This is the backing array. Writes change the matrix, and setSize, rotation, insertion,
		// removal and reshape can replace it with a new one.
		return this.values;
	}

	public Map<V, List<Coordinates>> getElement2Coordinates() {
		// Elements are grouped by their equals and hashCode. Null cells are skipped, and each list
		// holds coordinates in row-major order.
		Map<V, List<Coordinates>> element2coordinates = new HashMap<>(this.width * this.height);

		for (int y = 0; y < this.height; y++) {
			for (int x = 0; x < this.width; x++) {

				V element = this.get(x, y);

				if (element != null) {
					List<Coordinates> coords = element2coordinates.get(element);
					if (coords == null) {
						coords = new Vector<>();
						element2coordinates.put(element, coords);
					}

					coords.add(new Coordinates(x, y));
				}
			}
		}

		return element2coordinates;
	}

	protected void createValues() {
		// width and height must already be set. Without a valueFactory, the cells stay as
		// arrayFactory.create returns them; otherwise each cell gets its own new instance.
		this.values = this.arrayFactory.create(this.width * this.height);
		if (this.valueFactory != null) {
			for (int y = 0; y < this.height; y++) {
				for (int x = 0; x < this.width; x++) {
					this.set(x, y, this.valueFactory.create());
				}
			}
		}
	}
}
