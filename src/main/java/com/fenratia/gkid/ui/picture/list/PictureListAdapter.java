/*
 * Shows picture books in a grid of cards, each with a cover, title, downloaded mark and star
 * rating. The list fragment fills it with setPictureBooks for a fresh page and addPictureBooks for
 * more, and updateStatus changes one book's rate. None of these notify the view, so the caller
 * must. Clicks go to ItemClickCallBack with the book stored as the card's tag, and getItemCount
 * reports zero until a list with books is set.
 */
package com.fenratia.gkid.ui.picture.list;

import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenratia.gkid.R;
import com.fenratia.gkid.network.clazz.PictureBooks;
import com.fenratia.gkid.ui.picture.load.PictureLoadManager;
import com.fenratia.gkid.ui.picture.read.PictureReadEvent;
import com.fenratia.gkid.utils.GkidUtils;
import com.fenratia.gkid.utils.GlideUtils;
import com.fenratia.gkid.utils.NoDoubleClickListener;

import java.util.List;

public class PictureListAdapter extends RecyclerView.Adapter<PictureListAdapter.ViewHolder> {
    private PictureBooks pictureBooks = null;
    private ItemClickCallBack clickCallBack;

    public void setClickCallBack(ItemClickCallBack clickCallBack) {
        this.clickCallBack = clickCallBack;
    }

    public void setPictureBooks(PictureBooks pictureBooks) {
        this.pictureBooks = pictureBooks;
    }

    /**
     * With nothing held yet, the new page becomes the list. Otherwise its books are appended to
     * the held list in place, and a null page is ignored.
     */
    public void addPictureBooks(PictureBooks books) {
        if (pictureBooks == null || pictureBooks.getPicture_books() == null) {
            pictureBooks = books;
        } else {
            if (books != null)
                pictureBooks.getPicture_books().addAll(books.getPicture_books());
        }
    }

    public void updateStatus(PictureReadEvent event) {
        if (pictureBooks == null || pictureBooks.getPicture_books() == null)
            return;

        // Only the first book with a matching id is updated. Ids must not be null, since equals is
        // called on them.
        for (PictureBooks.PictureBooksBean book : pictureBooks.getPicture_books()) {
            if (book.getId().equals(event.book_id)) {
                book.setRate(event.rate);
                break;
            }
        }
    }

    @Override
    public PictureListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_picture, parent, false);
        // One listener per created card reads the book from the tag at click time, so a recycled
        // card always reports the book it currently shows.
        rootView.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public final void onSingleClick(View v) {
                if (clickCallBack == null) return;

                PictureBooks.PictureBooksBean book = (PictureBooks.PictureBooksBean) v.getTag();
                if (book != null)
                    clickCallBack.onItemClick(book);
            }
        });

        ViewHolder holder = new ViewHolder(rootView);

        GlideUtils.showRoundImage(holder.iv_picture, R.mipmap.placeholder, null, 0.44f, 0.79f, 0.07f);

        return holder;
    }

    @Override
    public void onBindViewHolder(PictureListAdapter.ViewHolder holder, int position) {
        // getItemCount returns zero while the list is missing, so binding only runs once a list
        // exists.
        PictureBooks.PictureBooksBean pictureBooksBean = pictureBooks.getPicture_books().get(position);

        holder.rootView.setTag(pictureBooksBean);
        GlideUtils.showRoundImage(holder.iv_picture, R.mipmap.placeholder, pictureBooksBean.getCover_url(), 0.44f, 0.79f, 0.07f);
        holder.tv_title.setText(pictureBooksBean.getTitle());
        // INVISIBLE rather than GONE keeps the card layout the same with or without the mark. The
        // mark follows the download state at bind time, so it only changes when the card is
        // rebound.
        holder.iv_mark.setVisibility(PictureLoadManager.getInstance().isLoaded(pictureBooksBean.getId()) ? View.VISIBLE : View.INVISIBLE);

        holder.showRate(pictureBooksBean.getRate());
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position, List<Object> payloads) {
        // The default implementation calls the two-argument bind, so partial updates redraw the
        // whole card.
        super.onBindViewHolder(holder, position, payloads);
    }

    @Override
    public int getItemCount() {
        if (pictureBooks == null || pictureBooks.getPicture_books() == null)
            return 0;
        return pictureBooks.getPicture_books().size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public View rootView;
        public ImageView iv_picture;
        public TextView tv_title;
        public View line;
        public LinearLayout layout_star;
        public ImageView iv_mark;
        public ImageView iv_star_0;
        public ImageView iv_star_1;
        public ImageView iv_star_2;


        public ViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            iv_picture = itemView.findViewById(R.id.iv_picture);
            tv_title = itemView.findViewById(R.id.tv_title);
            line = itemView.findViewById(R.id.line);
            layout_star = itemView.findViewById(R.id.layout_star);
            iv_star_0 = itemView.findViewById(R.id.iv_star_0);
            iv_star_1 = itemView.findViewById(R.id.iv_star_1);
            iv_star_2 = itemView.findViewById(R.id.iv_star_2);
            iv_mark = itemView.findViewById(R.id.iv_mark);
        }

        public void showRate(double rate) {
            // A rate at or below 0.001 counts as unrated: 0.0 shows the plain line, while 0.5
            // shows the stars.
            if (rate > 0.001) {
                layout_star.setVisibility(View.VISIBLE);
                line.setVisibility(View.INVISIBLE);
                GkidUtils.showStars(rate, iv_star_0, iv_star_1, iv_star_2);
            } else {
                layout_star.setVisibility(View.INVISIBLE);
                line.setVisibility(View.VISIBLE);
            }
        }
    }

    public interface ItemClickCallBack {
        void onItemClick(PictureBooks.PictureBooksBean book);
    }

}
