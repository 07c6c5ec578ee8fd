package unnamed;

import android.content.Context;

/**
 * A StickerView for a text item. It moves, scales and rotates like any sticker and also reports
 * a tap on its bitmap as {@link OperationListener#onClick}. The text colour and id are accepted
 * for the caller's sake; this view only draws the bitmap it is given.
 */
public class TextStickerView extends StickerView {

    /** Callbacks for the editor that owns this text item. */
    public interface OperationListener {
        void onDeleteClick();

        void onEdit(TextStickerView sticker);

        void onClick(TextStickerView sticker);

        void onTop(TextStickerView sticker);
    }

    private OperationListener textListener;

    public TextStickerView(Context context, int textColor, long id) {
        super(context);
    }

    public void setOperationListener(OperationListener listener) {
        textListener = listener;
    }

    @Override
    protected void onDeletePressed() {
        super.onDeletePressed();
        if (textListener != null) {
            textListener.onDeleteClick();
        }
    }

    @Override
    protected void onEditPressed() {
        super.onEditPressed();
        if (textListener != null) {
            textListener.onEdit(this);
        }
    }

    @Override
    protected void onTopPressed() {
        super.onTopPressed();
        if (textListener != null) {
            textListener.onTop(this);
        }
    }

    @Override
    protected void onTapped() {
        super.onTapped();
        if (textListener != null) {
            textListener.onClick(this);
        }
    }
}
