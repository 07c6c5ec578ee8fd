package unnamed;

import com.ixnovel.nameart.R;

/**
 * The layout attributes that res/values/attrs.xml declares.
 */
public class AttrResources {
    public static final class styleable {
        public static final int[] CustomTextView = R.styleable.CustomTextView;
    }
}
