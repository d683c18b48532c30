package com.alnedex.py.personal.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A 3x3 grid of dots for drawing an unlock pattern. The finger connects dots in order; a dot
 * passed over on the straight way between two chosen dots is chosen too. When the finger lifts,
 * the listener gets the pattern; the caller may then mark it Wrong (drawn in red) or leave it
 * Correct (drawn in green). The next touch starts a new pattern.
 */
public class LockPatternView extends View {

    private static final int SIZE = 3;

    private static final int COLOR_IDLE = 0xFFCCCCCC;
    private static final int COLOR_CORRECT = 0xFF00C27E;
    private static final int COLOR_WRONG = 0xFFF5475B;

    /** How the chosen dots and lines are drawn. */
    public enum DisplayMode {
        /** The pattern as drawn or accepted. */
        Correct,
        /** The pattern was rejected. */
        Wrong
    }

    /**
     * One dot of the grid. There is one instance per dot, so patterns compare with equals.
     */
    public static class Cell {
        private static final Cell[][] CELLS = new Cell[SIZE][SIZE];

        static {
            for (int row = 0; row < SIZE; row++) {
                for (int column = 0; column < SIZE; column++) {
                    CELLS[row][column] = new Cell(row, column);
                }
            }
        }

        private final int mRow;
        private final int mColumn;

        private Cell(int row, int column) {
            mRow = row;
            mColumn = column;
        }

        public static Cell of(int row, int column) {
            return CELLS[row][column];
        }

        public int getRow() {
            return mRow;
        }

        public int getColumn() {
            return mColumn;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Cell && ((Cell) o).mRow == mRow && ((Cell) o).mColumn == mColumn;
        }

        @Override
        public int hashCode() {
            return mRow * SIZE + mColumn;
        }

        @Override
        public String toString() {
            return "(row=" + mRow + ",clmn=" + mColumn + ")";
        }
    }

    /**
     * Told as a pattern is drawn.
     */
    public interface OnPatternListener {
        /** A new pattern began (the first dot was touched). */
        void onPatternStart();

        /** The pattern was cleared. */
        void onPatternCleared();

        /** A dot was added; pattern holds the dots so far. */
        void onPatternCellAdded(List<Cell> pattern);

        /** The finger lifted; pattern is the finished pattern. */
        void onPatternDetected(List<Cell> pattern);
    }

    private final ArrayList<Cell> mPattern = new ArrayList<>(SIZE * SIZE);
    private final boolean[][] mChosen = new boolean[SIZE][SIZE];
    private OnPatternListener mOnPatternListener;
    private DisplayMode mDisplayMode = DisplayMode.Correct;
    private boolean mInputEnabled = true;
    /** True while the finger is down and drawing. */
    private boolean mDrawing;
    private float mTouchX;
    private float mTouchY;

    private final Paint mDotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LockPatternView(Context context) {
        this(context, null);
    }

    public LockPatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mDotPaint.setStrokeWidth(2 * density);
        mLinePaint.setStyle(Paint.Style.STROKE);
        mLinePaint.setStrokeWidth(4 * density);
        mLinePaint.setStrokeCap(Paint.Cap.ROUND);
        mLinePaint.setStrokeJoin(Paint.Join.ROUND);
    }

    public void setOnPatternListener(OnPatternListener onPatternListener) {
        mOnPatternListener = onPatternListener;
    }

    /**
     * Shows the current pattern as accepted or rejected.
     */
    public void setDisplayMode(DisplayMode displayMode) {
        mDisplayMode = displayMode;
        invalidate();
    }

    public DisplayMode getDisplayMode() {
        return mDisplayMode;
    }

    /**
     * Removes the pattern from the grid.
     */
    public void clearPattern() {
        resetPattern();
        invalidate();
    }

    /** Touches draw a pattern again. */
    public void enableInput() {
        mInputEnabled = true;
    }

    /** Touches are ignored; the pattern on the grid stays as it is. */
    public void disableInput() {
        mInputEnabled = false;
    }

    /**
     * The pattern as text, one digit (row * 3 + column) per dot, e.g. "0148".
     */
    public static String patternToString(List<Cell> pattern) {
        if (pattern == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder(pattern.size());
        for (Cell cell : pattern) {
            builder.append((char) ('0' + cell.getRow() * SIZE + cell.getColumn()));
        }
        return builder.toString();
    }

    /**
     * The pattern that patternToString wrote.
     */
    public static List<Cell> stringToPattern(String string) {
        List<Cell> pattern = new ArrayList<>();
        for (int i = 0; i < string.length(); i++) {
            int index = string.charAt(i) - '0';
            pattern.add(Cell.of(index / SIZE, index % SIZE));
        }
        return pattern;
    }

    private void resetPattern() {
        mPattern.clear();
        for (int row = 0; row < SIZE; row++) {
            for (int column = 0; column < SIZE; column++) {
                mChosen[row][column] = false;
            }
        }
        mDisplayMode = DisplayMode.Correct;
        mDrawing = false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A square as large as the room allows.
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            height = width;
        }
        int size = Math.min(width, height);
        setMeasuredDimension(size, size);
    }

    private float cellWidth() {
        return (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) SIZE;
    }

    private float cellHeight() {
        return (getHeight() - getPaddingTop() - getPaddingBottom()) / (float) SIZE;
    }

    private float centerX(int column) {
        return getPaddingLeft() + cellWidth() * (column + 0.5f);
    }

    private float centerY(int row) {
        return getPaddingTop() + cellHeight() * (row + 0.5f);
    }

    private float dotRadius() {
        return Math.min(cellWidth(), cellHeight()) * 0.3f;
    }

    /** The dot under (x, y), or null. */
    private Cell hitCell(float x, float y) {
        float radius = dotRadius() * 1.2f;
        for (int row = 0; row < SIZE; row++) {
            for (int column = 0; column < SIZE; column++) {
                float dx = x - centerX(column);
                float dy = y - centerY(row);
                if (dx * dx + dy * dy <= radius * radius) {
                    return Cell.of(row, column);
                }
            }
        }
        return null;
    }

    private void addCell(Cell cell) {
        if (!mPattern.isEmpty()) {
            // A dot halfway on a straight way from the last dot is passed over, so it is chosen
            // first.
            Cell last = mPattern.get(mPattern.size() - 1);
            int rowDistance = cell.getRow() - last.getRow();
            int columnDistance = cell.getColumn() - last.getColumn();
            if (rowDistance % 2 == 0 && columnDistance % 2 == 0) {
                int middleRow = last.getRow() + rowDistance / 2;
                int middleColumn = last.getColumn() + columnDistance / 2;
                if (!mChosen[middleRow][middleColumn]) {
                    chooseCell(Cell.of(middleRow, middleColumn));
                }
            }
        }
        chooseCell(cell);
    }

    private void chooseCell(Cell cell) {
        mChosen[cell.getRow()][cell.getColumn()] = true;
        mPattern.add(cell);
        if (mOnPatternListener != null) {
            mOnPatternListener.onPatternCellAdded(Collections.unmodifiableList(new ArrayList<>(mPattern)));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mInputEnabled || !isEnabled()) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                boolean hadPattern = !mPattern.isEmpty();
                resetPattern();
                if (hadPattern && mOnPatternListener != null) {
                    mOnPatternListener.onPatternCleared();
                }
                Cell cell = hitCell(x, y);
                if (cell != null) {
                    mDrawing = true;
                    if (mOnPatternListener != null) {
                        mOnPatternListener.onPatternStart();
                    }
                    addCell(cell);
                }
                mTouchX = x;
                mTouchY = y;
                invalidate();
                return true;
            }
            case MotionEvent.ACTION_MOVE: {
                Cell cell = hitCell(x, y);
                if (cell != null && !mChosen[cell.getRow()][cell.getColumn()]) {
                    if (!mDrawing) {
                        mDrawing = true;
                        if (mOnPatternListener != null) {
                            mOnPatternListener.onPatternStart();
                        }
                    }
                    addCell(cell);
                }
                mTouchX = x;
                mTouchY = y;
                invalidate();
                return true;
            }
            case MotionEvent.ACTION_UP:
                mDrawing = false;
                if (!mPattern.isEmpty() && mOnPatternListener != null) {
                    mOnPatternListener.onPatternDetected(new ArrayList<>(mPattern));
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_CANCEL:
                boolean hadPattern = !mPattern.isEmpty();
                resetPattern();
                if (hadPattern && mOnPatternListener != null) {
                    mOnPatternListener.onPatternCleared();
                }
                invalidate();
                return true;
            default:
                return false;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int chosenColor = mDisplayMode == DisplayMode.Wrong ? COLOR_WRONG : COLOR_CORRECT;
        float radius = dotRadius();

        // The lines between the chosen dots, then on to the finger while drawing.
        if (!mPattern.isEmpty()) {
            mLinePaint.setColor(chosenColor);
            mLinePaint.setAlpha(160);
            for (int i = 1; i < mPattern.size(); i++) {
                Cell from = mPattern.get(i - 1);
                Cell to = mPattern.get(i);
                canvas.drawLine(centerX(from.getColumn()), centerY(from.getRow()),
                        centerX(to.getColumn()), centerY(to.getRow()), mLinePaint);
            }
            if (mDrawing) {
                Cell last = mPattern.get(mPattern.size() - 1);
                canvas.drawLine(centerX(last.getColumn()), centerY(last.getRow()), mTouchX, mTouchY, mLinePaint);
            }
        }

        for (int row = 0; row < SIZE; row++) {
            for (int column = 0; column < SIZE; column++) {
                float cx = centerX(column);
                float cy = centerY(row);
                boolean chosen = mChosen[row][column];
                mDotPaint.setStyle(Paint.Style.STROKE);
                mDotPaint.setColor(chosen ? chosenColor : COLOR_IDLE);
                canvas.drawCircle(cx, cy, radius, mDotPaint);
                mDotPaint.setStyle(Paint.Style.FILL);
                canvas.drawCircle(cx, cy, radius * (chosen ? 0.35f : 0.2f), mDotPaint);
            }
        }
    }
}
