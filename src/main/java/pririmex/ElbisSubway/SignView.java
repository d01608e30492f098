/*
 * Captures a handwritten signature as a list of straight segments, fed touch coordinates through
 * SignStart and SignDraw. onDraw paints the segments on white, or shows a prompt when there are
 * none, and records in bSignDraw whether strokes were shown. There are two exports. GetSignData
 * scales the view's drawing cache to a 222x160 JPEG. GetCardSignData redraws the segments at
 * 128x64 and packs them into a monochrome BMP byte array. The Paint is shared, so the stroke width
 * left by the last onDraw carries into GetCardSignData.
 */
package pririmex.ElbisSubway;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

public class SignView extends View
{
    private Paint mPaint;
    private Point OldPoint = new Point(0, 0);
    private ArrayList<Line> LineList = new ArrayList<Line>(); //선 객체를 리스트에 저장

    /**
     * Set in onDraw, so it tracks the last repaint rather than LineList itself. After Clear it
     * stays true until the view has actually redrawn.
     */
    private boolean bSignDraw = false;

    // 128x64 흑백(1비트) BMP 헤더
    private byte[] HeaderBMP = {66, 77, 62, 4, 0, 0, 0, 0, 0, 0, 62, 0, 0, 0, 40, 0, 0, 0, -128, 0, 0, 0, 64, 0, 0, 0,
            1, 0, 1, 0, 0, 0, 0, 0, 0, 4, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, -1, -1, -1,
            0};

    public boolean isSignDraw() {
        return bSignDraw;
    }

    public SignView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setFocusable(true);
        mPaint = new Paint();
    }

    @Override protected void onDraw(Canvas canvas)
    {
        if (LineList.size() > 0)
        {
            mPaint.setColor(Color.WHITE);
            canvas.drawRect(0, 0, getWidth(), getHeight(), mPaint);

            mPaint.setColor(Color.BLACK);
            mPaint.setStrokeWidth(2);
            for (int i=0; i<LineList.size(); i++)
            {
                Line line = LineList.get(i);
                canvas.drawLine(line.FirstPoint.X, line.FirstPoint.Y, line.LastPoint.X, line.LastPoint.Y, mPaint);
            }
            bSignDraw = true;
        } else  {

            mPaint.setColor(Color.WHITE);
            canvas.drawRect(0, 0, getWidth(), getHeight(), mPaint);

            mPaint.setColor(Color.BLACK);
            mPaint.setTextSize(30);
            mPaint.setTextAlign(Paint.Align.CENTER);
            mPaint.setTypeface(Typeface.SANS_SERIF);
            mPaint.setStrokeWidth(1);
            canvas.drawText("여기에 서명하세요.", getWidth() / 2, getHeight() / 2, mPaint);

            bSignDraw = false;
        }
        super.onDraw(canvas);
    }

    public void SignStart(float X, float Y)
    {
        // The next segment starts here instead of joining the previous stroke's last point.
        OldPoint = new Point(X, Y);
    }

    public void SignDraw(float X, float Y)
    {
        Point point = new Point(X, Y);
        // Each move adds one segment from the last point to this one. Without an earlier
        // SignStart, the first segment starts at (0,0).
        Line line = new Line(OldPoint, point);
        LineList.add(line);
        OldPoint = point;
        invalidate();
    }

    public void Clear()
    {
        LineList.clear();
        invalidate();
    }

    public byte[] GetSignData()
    {
        // Captures what is on screen, including the prompt text when there are no strokes.
        this.setDrawingCacheEnabled(true);
        this.buildDrawingCache();

        Bitmap bmp = this.getDrawingCache();
        // The image is stretched to 222x160 whatever the view's aspect ratio, then JPEG-encoded at
        // quality 100.
        bmp = Bitmap.createScaledBitmap(bmp, 222, 160, true);
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 100, stream);

        return stream.toByteArray();
    }

    public byte[] GetCardSignData()
    {
        Bitmap bitmap =  Bitmap.createBitmap(128, 68, Bitmap.Config.ARGB_8888);

        // Maps view coordinates into 128x64: a view 640 pixels wide gives 0.2, so x = 320 lands at
        // 64. The bitmap has 68 rows, but only rows 0 to 63 are read below.
        double dWidth = (double)128 / getWidth();
        double dHeight = (double)64 / getHeight();

        Canvas canvas = new Canvas(bitmap);

        if (LineList.size() > 0)
        {
            mPaint.setColor(Color.BLACK);
            for (int i=0; i<LineList.size(); i++)
            {
                Line line = LineList.get(i);
                canvas.drawLine(line.FirstPoint.X * (float)dWidth, line.FirstPoint.Y * (float)dHeight, line.LastPoint.X * (float)dWidth, line.LastPoint.Y * (float)dHeight, mPaint);
            }
        }

        // 128x64 1비트 데이터, 검정색이면 1로 세팅
        byte[] baData = new byte[1024];
        for(int col=0; col<128; col++)
        {
            for(int row=0; row<64; row++)
            {
                // A new ARGB_8888 bitmap starts fully transparent, so only drawn pixels that are
                // exactly opaque black set a bit.
                if (bitmap.getPixel(col, row) == Color.rgb(0, 0, 0)) {
                    // Packing is row-major with the most significant bit first. For row 1, col 10:
                    // position 138, byte 17, mask 1 << 5.
                    int _pos = row * 128 + col;
                    baData[_pos / 8] = (byte)(baData[_pos / 8] | (byte)(1 << (7 - _pos % 8)));
                }
            }
        }

        // 상하 반전 및 비트 반전 (BMP는 아래 줄부터 저장)
        byte[] BMPData = new byte[1024];
        for(int row=0; row<64; row++)
        {
            for(int col=0; col<16; col++)
            {
                // BMP row 0 takes source row 63: row 0, col 0 reads index 64*16 - 16 = 1008, the
                // start of row 63. The ~ turns stroke pixels into 0 bits and blank pixels into 1
                // bits.
                BMPData[row * 16 + col] = (byte)~baData[(64 - row) * 16 - (16 - col)];
            }
        }

        // The header goes at the front and the 1024 pixel bytes at offset 62, making 1086 bytes in
        // all.
        byte[] byD = new byte[1086];
        System.arraycopy(HeaderBMP, 0, byD, 0, HeaderBMP.length);
        System.arraycopy(BMPData, 0, byD, 62, 1024);

        return byD;
    }

    public class Line
    {
        public Point FirstPoint; //시작점
        public Point LastPoint; //끝점
        public Line(Point fPoint, Point lPoint)
        {
            FirstPoint = fPoint;
            LastPoint = lPoint;
        }
    }

    public class Point
    {
        public float X;
        public float Y;
        public Point() { }
        public Point(float x, float y)
        {
            X = x;
            Y = y;
        }
        public void setPoint(Point p)
        {
            X = p.X;
            Y = p.Y;
        }
    }
}
