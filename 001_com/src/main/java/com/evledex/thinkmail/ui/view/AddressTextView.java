/*
 * A text view that draws an address list itself, one character at a time, with its own paint, and
 * does not call the base drawing. init reads the text colour and size from the layout's android:
 * attributes. Only the two- and three-argument constructors call it, so the one-argument form
 * keeps paint1 at its default size and colour. On each draw, strTextview first shortens the
 * comma-separated list to fit the measured width and adds a count suffix when entries are dropped.
 * onDraw then paints the result on one or two lines and sets the view's height to the lines used.
 */
package com.evledex.thinkmail.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.evledex.thinkmail.ui.util.UICommon;
import com.suning.SNEmail.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AddressTextView extends TextView
{
    /**
     * Paint for every glyph drawn in onDraw; init sets its size, colour and anti-aliasing from the
     * layout attributes.
     */
    private Paint                      paint1      = new Paint();
    private String                     text;
    private String                     strtextColor;
    private String                     strTextSize;
    /**
     * Namespace of the standard android: attributes, so init reads the same textColor and textSize
     * the layout gives the base TextView.
     */
    private final String               namespace   = "http://schemas.android.com/apk/res/android";
    private int                        textColor;
    private float                      textSize;
    private float                      marginLeft;
    private float                      marginTop;
    private float                      marginRight;
    private int                        textHight;
    private float                      paddingLeft;
    private float                      paddingRight;
    /**
     * Two-line mode applies until setText(String, AddressTextShowType) picks another.
     */
    private AddressTextShowType        mShowType   = AddressTextShowType.TwoLine;

    public static enum AddressTextShowType
    {
        OneLine, TwoLine;
    }

    public AddressTextView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(attrs);
    }

    public AddressTextView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init(attrs);
    }

    public AddressTextView(Context context)
    {
        super(context);
    }

    private void init(AttributeSet attrs)
    {
        text = attrs.getAttributeValue(namespace, "text");
        strtextColor = attrs.getAttributeValue(namespace, "textColor");
        if (strtextColor != null && strtextColor.startsWith("#")) // 用户自定义的是什么颜色就解析成什么颜色
        {
            textColor = Color.parseColor(strtextColor);
        } else if (strtextColor != null && strtextColor.startsWith("@")) // 用户选择自带的资源颜色，按资源 id 解析
        {
            textColor = parseColor(strtextColor);
        } else
        // 用户若是没有设置，那么就使用默认的字体颜色
        {
            // The hint colour is also the fallback that parseColor uses when a reference cannot be
            // resolved.
            textColor = getResources().getColor(R.color.text_hint_color);
        }

        strTextSize = attrs.getAttributeValue(namespace, "textSize");
        // With no textSize attribute, the default passed here, 13sp converted to pixels, is the
        // size used.
        if (strTextSize == null || strTextSize.equals(""))
        {
            textSize = attrs.getAttributeIntValue(namespace, "textSize", UICommon.sp2px(getContext(), 13f));
        } else if (strTextSize.startsWith("@"))
        {
            // A reference value is resolved as a dimension resource, which is already in pixels.
            textSize = getResources().getDimension(attrs.getAttributeResourceValue(namespace, "textSize", 0));
        } else
        {
            // getNumbers keeps only the first run of digits, so 14.5sp yields 14. That many sp, in
            // pixels, is the default handed to getAttributeIntValue.
            String numberText = getNumbers(strTextSize);
            textSize = attrs.getAttributeIntValue(namespace, "textSize",
                    UICommon.sp2px(getContext(), Float.parseFloat(numberText)));
        }
        paint1.setTextSize(textSize);
        paint1.setColor(textColor);
        paint1.setAntiAlias(true);
    }

    /**
     * Stores the mode after the base setText; onDraw reads both the text and the mode on the next
     * draw.
     */
    public void setText(String text, AddressTextShowType showType)
    {
        super.setText(text);
        mShowType = showType;
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        // The text is re-read and re-shortened on every draw. One-line mode uses the comma-joined
        // form and two-line mode the '>'-joined form.
        text = getText().toString();
        if (mShowType == AddressTextShowType.OneLine)
        {
            text = strTextview(text, 1);
        } else
        {
            text = strTextview(text, 2);
        }
        int lineCount = 0;
        // An empty result draws nothing and leaves the height unchanged.
        if (text == null || text.equals(""))
            return;
        char[] textCharArray = text.toCharArray();
        float drawedWidth = 0;
        // 逐字符绘制，遇到'\n'或超出宽度则换行，最多两行
        for (int i = 0; i < textCharArray.length; i++)
        {
            float charWidth = paint1.measureText(textCharArray, i, 1);
            // A newline starts the next line without drawing anything or taking up width.
            if (textCharArray[i] == '\n')
            {
                lineCount += 1;
                drawedWidth = 0;
                continue;
            }
            // Wraps, or in one-line mode stops, when the remaining width cannot hold the next character.
            if (getWidth() - drawedWidth < charWidth)
            {
                if (mShowType == AddressTextShowType.OneLine)
                {
                    break;
                }
                lineCount += 1;
                drawedWidth = 0;
            }
            if (lineCount > 1)
            {
                break;
            }
            if (mShowType == AddressTextShowType.OneLine)
            {
                // The baseline centres the glyph vertically using the base TextView's text size,
                // not paint1's. For example, a measured height of 40 and a text size of 20 give
                // (40+20)/2-5 = 25.
                canvas.drawText(textCharArray, i, 1, drawedWidth, (getMeasuredHeight() + getTextSize()) / 2 - 5, paint1);
                drawedWidth += charWidth;
            } else
            {
                if (lineCount == 1)
                {
                    // The second line sits two text sizes down plus 6 px, and the first line one
                    // text size down. With textSize 30 the baselines are 30 and 66.
                    canvas.drawText(textCharArray, i, 1, drawedWidth, 6 + (lineCount + 1) * textSize, paint1);
                } else
                {
                    canvas.drawText(textCharArray, i, 1, drawedWidth, (lineCount + 1) * textSize, paint1);
                }
                drawedWidth += charWidth;
            }
        }
        if (mShowType == AddressTextShowType.OneLine)
        {
            // The height follows the lines used. At textSize 30, one line in one-line mode gives
            // 30+5 = 35 px, and two lines in two-line mode give 60+16 = 76 px.
            setHeight((lineCount + 1) * (int) textSize + 5);
        } else
        {
            setHeight((lineCount + 1) * (int) textSize + 16);
        }
    }

    /**
     * Splits a comma-separated address string and rebuilds it entry by entry: joined by ', ' for
     * count 1, or with each entry closed by '>' for count 2. Each new entry is checked against the
     * view width minus a newline glyph's width. On the first overflow the new entry is removed,
     * and up to three earlier entries are also removed while the text plus a '...等N人' suffix still
     * does not fit. Widths are measured with the base TextView paint, not paint1. Any exception
     * returns an empty string.
     */
    public String strTextview(String toAddrs, int count)
    {
        try
        {
            // A null input throws here, so the catch returns an empty string.
            if (toAddrs.equals(""))
                return "";
            String[] stradd = null;
            String strnum = "";
            String str2 = "";
            String s = "";
            // 解析字符串
            if (toAddrs.indexOf(",") != -1) // 如果有分割符
            {
                // String.split drops trailing empty pieces, so "a,b," gives two entries. Any
                // spaces around each piece are kept.
                String[] strarray = toAddrs.split(",");
                stradd = new String[strarray.length];
                for (int i = 0; i < strarray.length; i++)
                {
                    stradd[i] = strarray[i];
                }
            } else
            // 若无分割符
            {
                s = toAddrs;
            }

            Paint paint = this.getPaint();
            float tvWidth = this.getMeasuredWidth();
            // The newline glyph's width is subtracted from the view width in every fit check as a
            // margin.
            float enterSize = paint.measureText("\n");
            paint.measureText(" ");

            if (count == 1) // 单行：以逗号分隔显示
            {
                // Input without a comma is returned unchanged. Input with commas but a zero
                // measured width (before layout) returns s, which is still empty, so nothing is
                // drawn.
                if (stradd == null || stradd.length == 0 || tvWidth == 0)
                {
                    return s;
                }
                for (int i = 0; i < stradd.length; i++)
                {
                    if (tvWidth != 0)
                    {
                        if (i < stradd.length - 1)
                        {
                            str2 = str2 + stradd[i] + ", ";
                        } else
                        {
                            str2 = str2 + stradd[i];
                        }
                    }
                    if ((tvWidth - enterSize) < paint.measureText(str2))// 实际测量长度超过文本框宽度
                    {
                        // N is the total number of entries, not the number dropped; five addresses
                        // give '...等5人'.
                        strnum = "...等" + stradd.length + "人";
                        if (i < stradd.length - 1)
                        {
                            // Removes the overflowing entry with its comma, and trim drops the
                            // space, so "a, b, c, " becomes "a, b,".
                            str2 = str2.replace(stradd[i] + ",", "").trim();
                        } else
                        {
                            str2 = str2.replace(stradd[i], "").trim();
                        }
                        // Earlier entries are removed one at a time, newest first, and at most
                        // three further back, while the text plus suffix still overflows.
                        if (i >= 1 && (tvWidth - enterSize) < paint.measureText(str2 + strnum))
                        {
                            if (str2.indexOf(", " + stradd[i - 1]) != -1)
                            {
                                str2 = str2.replace(", " + stradd[i - 1], "");
                            } else
                            {
                                str2 = str2.replace(", " + stradd[i - 1] + ",", "");
                            }
                            if (i >= 2 && (tvWidth - enterSize) < paint.measureText(str2 + strnum))
                            {
                                if (str2.indexOf(", " + stradd[i - 2]) != -1)
                                {
                                    str2 = str2.replace(", " + stradd[i - 2], "");
                                } else
                                {
                                    str2 = str2.replace(", " + stradd[i - 2] + ",", "");
                                }
                                if (i >= 3 && (tvWidth - enterSize) < paint.measureText(str2 + strnum))
                                {
                                    if (str2.indexOf(", " + stradd[i - 3]) != -1)
                                    {
                                        str2 = str2.replace(", " + stradd[i - 3], "");
                                    } else
                                    {
                                        str2 = str2.replace(", " + stradd[i - 3] + ",", "");
                                    }
                                    if ((tvWidth - enterSize) < paint.measureText(str2 + strnum))
                                    {
                                        continue;
                                    }
                                }
                            }
                        }
                        // After one overflow is handled the loop ends, so the remaining entries
                        // appear only in the suffix count.
                        break;
                    }
                }
                // Cuts the trailing comma left by a removal, e.g. "a, b," becomes "a, b" before
                // the suffix is added.
                if (!str2.equals("") && str2.trim().substring(str2.length() - 1).equals(","))
                {
                    str2 = str2.substring(0, str2.length() - 1);// 去除","
                }
                // For example, "a, b" plus the suffix gives "a, b...等5人"; when everything fits,
                // strnum is empty and the full joined list is returned.
                return str2 + strnum;
            }
            // Follows the same procedure as the one-line branch, but each entry is closed with '>'
            // and removals look for '> ' separators.
            if (count == 2)// 处理成已<>数据
            {

                if (stradd == null || stradd.length == 0 || tvWidth == 0)
                {
                    return s;
                }
                for (int i = 0; i < stradd.length; i++)
                {
                    if (tvWidth != 0)
                    {
                        if (i < stradd.length - 1)
                        {
                            str2 = str2 + stradd[i] + "> ";
                        } else
                        {
                            // The last entry gets '>' with no space, and the step after the loop
                            // strips it, so a list that fits reads "a> b> c".
                            str2 = str2 + stradd[i] + ">";
                        }
                    }
                    if ((tvWidth - enterSize) < paint.measureText(str2))// 实际测量长度超过文本框宽度
                    {
                        strnum = "...等" + stradd.length + "人";
                        if (i < stradd.length - 1)
                        {
                            str2 = str2.replace(stradd[i] + ">", "").trim();
                        } else
                        {
                            str2 = str2.replace(stradd[i], "").trim();
                        }
                        if (i >= 1 && (tvWidth - enterSize) < paint.measureText(str2 + strnum))
                        {
                            if (str2.indexOf("> " + stradd[i - 1]) != -1)
                            {

                                str2 = str2.replace("> " + stradd[i - 1], "");
                            } else
                            {
                                str2 = str2.replace("> " + stradd[i - 1] + ",", "");
                            }
                            if (i >= 2 && (tvWidth - enterSize) < paint.measureText(str2 + strnum))
                            {
                                if (str2.indexOf("> " + stradd[i - 2]) != -1)
                                {
                                    str2 = str2.replace("> " + stradd[i - 2], "");
                                } else
                                {
                                    str2 = str2.replace("> " + stradd[i - 2] + ">", "");
                                }
                                if (i >= 3 && (tvWidth - enterSize) < paint.measureText(str2 + strnum))
                                {
                                    if (str2.indexOf("> " + stradd[i - 3]) != -1)
                                    {
                                        str2 = str2.replace("> " + stradd[i - 3], "");
                                    } else
                                    {
                                        str2 = str2.replace("> " + stradd[i - 3] + ">", "");
                                    }
                                    if ((tvWidth - enterSize) < paint.measureText(str2 + strnum))
                                    {
                                        continue;
                                    }
                                }
                            }
                        }
                        break;
                    }
                }

                if (!str2.equals("") && str2.trim().substring(str2.length() - 1).equals(">"))
                {
                    str2 = str2.substring(0, str2.length() - 1);
                }
                return str2 + strnum;
            }

            // Any count other than 1 or 2 yields an empty string.
            return "";
        } catch (Exception e)
        {
            return "";
        }
    }

    /**
     * The digits after the leading @ are parsed as a decimal resource id and looked up as a
     * colour. A parse or lookup failure falls back to the hint colour.
     */
    public int parseColor(String color)
    {
        int intColor;
        try
        {
            int id = Integer.valueOf(color.substring(1));
            intColor = getResources().getColor(id);
        } catch (Exception e)
        {
            intColor = getResources().getColor(R.color.text_hint_color);
        }
        return intColor;
    }

    /**
     * Returns the first run of decimal digits in content, or an empty string if it has none; for
     * "14.5sp" it returns "14".
     */
    public String getNumbers(String content)
    {
        Pattern pattern = Pattern.compile("\\d+");
        Matcher matcher = pattern.matcher(content);
        if (matcher.find())
        {
            return matcher.group(0);
        }
        return "";
    }
}
