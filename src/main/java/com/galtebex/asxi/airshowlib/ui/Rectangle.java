package com.galtebex.asxi.airshowlib.ui;

import android.graphics.Point;

/**
 * Rectangle with integer position and size
 *
 */
public class Rectangle {
	/**
	 * x and y are the top-left corner. The right and bottom edges are exclusive, as Contains
	 * shows.
	 */
	private int m_x;
	private int m_y;
	private int m_width;
	private int m_height;

	public int getX()
	{
		return m_x;
	}

	public void setX(int x) {
		this.m_x = x;
	}

	public int getY()
	{
		return m_y;
	}

	public void setY(int y) {
		this.m_y = y;
	}

	public int getWidth()
	{
		return m_width;
	}

	public void setWidth( int width)
	{
		this.m_width = width;
	}

	public int getHeight()
	{
		return m_height;
	}

	public void setHeight( int height )
	{
		this.m_height = height;
	}

	public Rectangle()
	{
		m_x = m_y = m_width = m_height = 0;
	}
	
	public Rectangle( Rectangle rectangle ){
		m_x = rectangle.getX();
		m_y = rectangle.getY();
		m_width = rectangle.getWidth();
		m_height = rectangle.getHeight();
	}
	
	public Rectangle( Size size ){
		m_x = 0;
		m_y = 0;
		m_width = size.getWidth();
		m_height = size.getHeight();
	}
	
	public Rectangle( int x, int y, int width, int height ){
		m_x = x;
		m_y = y;
		m_width = width;
		m_height = height;
	}
	

	public Rectangle( Point point ){
		m_x = point.x;
		m_y = point.y;
		m_width = m_height = 0;
	}
	
	public Rectangle( Point point, Size size ){
		m_x = point.x;
		m_y = point.y;
		m_width = size.getWidth();
		m_height = size.getHeight();
	}
	

	/**
	 * Grow the rectangle by the indicated deltas
	 * @param dx - x grow delta
	 * @param dy - y grow delta
	 */
	public void Grow( int dx, int dy ) {
		// Grows on both sides. Example: x 10, width 20 and dx 5 give x 5 and width 30. A negative
		// delta shrinks without any check.
		m_x -= dx;
		m_y -= dy;
		m_width += 2 * dx;
		m_height += 2 * dy;
	}

	/**
	 * Scale the rectangle position by the passed in delta
	 * @param delx - x scale factor
	 * @param dely - y scale factor
	 *
	 */
	public void ScalePosition( float delx, float dely ) {
		// Only the position is scaled, with Math.round. The size stays the same.
		m_x = Math.round( m_x * delx );
		m_y = Math.round( m_y * dely );
	}

	/**
	 * Scale the rectangle size by the passed in delta
	 * @param delx - width scale factor
	 * @param dely - height scale factor
	 */
	public void ScaleSize( float delx, float dely ) {
		m_width = Math.round( m_width * delx );
		m_height = Math.round( m_height * dely );
	}


	/**
	 * Test for empty rectangle
	 * @return true if width or height is not positive
	 */
	public boolean IsEmpty() {
		// Always the exact opposite of IsValid.
		return m_width <= 0 || m_height <= 0;
	}


	/**
	 * Set the rectangle to an empty rectangle
     */
	public void SetEmpty() {
		m_width = m_height = m_x = m_y = 0;
	}

	/**
	 * Check to see if the rectangle is valid
	 * @return true if width and height are positive
     */
	public boolean IsValid(){
		return getWidth() > 0 && getHeight() > 0;
	}

	/**
	 * Get the top Y coordinate
	 * @return the top Y coordinate
	*/
	public int GetTop() {
		return m_y;
	}

	public int GetLeft() {
		return m_x;
	}

	public int GetRight() {
		return m_x + m_width;
	}

	public int GetBottom() {
		return m_y + m_height;
	}

	/**
	 * Test for point containment
	 * @param point - point to check for containment
	 * @return Return true if the point is contained within the rectangle
	 */
	public boolean Contains( Point point ) {
		return Contains( point.x, point.y );
	}
	
	/**
	 * Test for point containment
	 * @param x - x coordinate
	 * @param y - y coordinate
	 * @return Return true if the x,y coordinates are contained within the rectangle
	 */
	public boolean Contains( int x, int y ) {
		// Half-open test: a point at x == m_x + m_width is outside. A rectangle of zero width
		// contains no point.
		return (x >= m_x && x - m_x < m_width &&
				y >= m_y && y - m_y < m_height);
	}
	
	/**
	 * Test for rectangle containment
	 * @param subRect - rectangle to test for containment
	 * @return - return true is the rectangle is contained within the rectangle
	 */
	public boolean Contains( Rectangle subRect ) {
		// False whenever either rectangle is empty. Shared edges still count as contained.
		return m_width > 0 && m_height > 0 &&
				subRect.m_width > 0 && subRect.m_height > 0 && 
				subRect.m_x >= m_x && subRect.m_y >= m_y &&
				subRect.m_x + subRect.m_width <= m_x + m_width &&
				subRect.m_y + subRect.m_height <= m_y + m_height;
	}

	/**
	 * Return the intersection as a rectangle
	 */
	public Rectangle IntersectionOf( Rectangle intersect ) {
		int left = Math.max( m_x, intersect.m_x );
		int right = Math.min( m_x + m_width, intersect.m_x + intersect.m_width );
		int top = Math.max( m_y, intersect.m_y );
		int bot = Math.min( m_y + m_height, intersect.m_y + intersect.m_height );
		int xspan = right - left;
		int yspan = bot - top;
		// Rectangles that only touch edges yield a zero-size rectangle on that edge. Disjoint ones
		// yield (0,0,0,0).
		if( xspan >= 0 && yspan >= 0 )
			return new Rectangle( left, top, xspan, yspan );
		else
			return new Rectangle();
	}


	/**
	 * Return union of 2 rectangles
	 */
	Rectangle UnionOf( Rectangle union ) {
		// Returns one of the operands itself, not a copy. Changing the result changes that
		// operand.
		if (union.IsEmpty()) return this;
		else if (IsEmpty()) return union;
		else return ForceUnionOf(union);
	}


	/**
	 * Force the union of 2 rectangles
	 * @param rect - rectangle to unite with
	 * @return the bounding rectangle of both
	 */
	Rectangle ForceUnionOf( Rectangle rect ) {
		// An empty rectangle's position still stretches the bounds here.
		int xa1 = Math.min(m_x, rect.m_x);
		int xa2 = Math.max(m_x + m_width, rect.m_x + rect.m_width);
		int ya1 = Math.min(m_y, rect.m_y);
		int ya2 = Math.max(m_y + m_height, rect.m_y + rect.m_height);
		return new Rectangle(xa1, ya1, xa2 - xa1, ya2 - ya1);
	}


	/**
	 * Calculate the rectangle point offset by a percentage
	 * @param percent - percent value to offset
	 * @return - return the point offset
	 */
	Point GetOffsetPoint(Size percent )
	{
		// The percentages are carried in a Size and truncated toward zero. Example: 50% and 25% of
		// (10,20,200,80) give (110,40).
		return new Point(
				(int)((double)percent.getWidth() / 100.0 * (double)getWidth() + GetLeft()),
				(int)((double)percent.getHeight() / 100.0 * (double)getHeight() + GetTop()));
	}
	
	/**
	 * Calculate the offset percentage for a point
	 * @param percentXY - percentage offset values
	 * @param pt - point to offset
	 * @return - true of successful
	 */
	boolean GetOffsetPercent( Size percentXY, Point pt ){ 
		boolean ret = false;
		
		// percentXY is written only when the result is true. The half-open Contains keeps both
		// values between 0 and 99.
		if( Contains( pt ) && getWidth() > 0 && getHeight() > 0)
		{
			int x = (int)((pt.x-GetLeft()) * 100.0 / (double)getWidth());
			int y = (int)((pt.y-GetTop()) * 100.0 / (double)getHeight());
			if (y > 100) y = 100;
			percentXY.setWidth(x > 100 ? 100 : x);
			percentXY.setHeight(y);
			ret = true;
		}
		
		return ret;
	}


	/**
	 * Shrink the rectangle
	 * @param dx - x shrink delta
	 * @param delta - y shrink delta
	 * @return - return true if successful
	 */
	boolean Shrink( int dx, int delta ){
		// Refuses any shrink that would leave a non-positive size. On false the rectangle is
		// unchanged.
		if( m_width - 2 * dx > 0 && m_height - 2 * delta > 0 ) {
			m_x += dx;
			m_y += delta;
			m_width  -= 2 * dx;
			m_height -= 2 * delta;
			return true;
		} else
			return false;
	}
	

	/**
	 * Calculate the center point
	 * @return - center point
	 */
	public Point Center()
	{
		// Integer division rounds down. Example: left 10 and width 5 give a centre x of 12.
		int center_X = getWidth()/2 + GetLeft();
		int center_Y = getHeight()/2 + GetTop();
		return new Point(center_X, center_Y);
	}
}
