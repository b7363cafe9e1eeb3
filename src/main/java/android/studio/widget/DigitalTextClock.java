package android.studio.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.DigitalClock;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 自定义可替代的DigitalClock定制实现，按tag中指定的格式显示时间
 * yyyy	年,1-9999	2013
 * MM	月，不足2个数字补零		07
 * M	月，不补零	7
 * dd	月中的天，不足2位数补零	09
 * d	月中的天		9
 * D	一年的第几天,1-366		202
 * HH	24小时制，不足2位数补零		21
 * H	24小时制		21
 * hh	12小时制，补零		05
 * h	12小时制		5
 * mm	分钟，不足2位数补零		08
 * m	分钟		8
 * ss	秒，不足2位数补零		07
 * s	秒		7
 * SSS	毫秒，不足3位数补零		032
 * S	毫秒，不补零		32
 * a	上下午标记	AM
 */
public class DigitalTextClock extends DigitalClock {
    private String mFormat;

    public DigitalTextClock(Context context) {
        super(context);
        init(context);
    }

    public DigitalTextClock(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * The format is read from the tag only here, so a tag set after construction is ignored.
     * Without a tag the default pattern applies.
     */
    private void init(Context context) {
        Object tag = getTag();
        mFormat = tag != null ? String.valueOf(tag) : null;
        if (mFormat == null) {
            mFormat = "yyyy-MM-dd HH:mm:ss";
        }
    }

    /**
     * Ignores the given text and always shows the current time in mFormat, using the default
     * locale.
     */
    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(new SimpleDateFormat(mFormat != null ? mFormat : "yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date()), type);
    }
}
