/*
 * Shows a flat list of words in a RecyclerView, one item_not_read row per word with its name,
 * meaning, a kill icon and a mark icon. Tapping the row opens RememberWordActivity for that word.
 * A kill tap is only passed on to OnWordItemClickListener with the requested new state, and the
 * adapter does not change the word itself. A mark tap is passed on too, but the adapter also flips
 * the word's marked flag, saves it and rebinds the row. A listener must be set with
 * setItemClickListener before either icon is tapped, because it is called without a null check.
 */
package com.norlano.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norlano.R;
import com.norlano.activity.RememberWordActivity;
import com.norlano.entity.H_Dict_Word;

import java.util.List;

public class WordListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<H_Dict_Word> words;
    private OnWordItemClickListener itemClickListener = null;

    public WordListAdapter(Context ctx, List<H_Dict_Word> words) {
        context = ctx;
        this.words = words;
    }

    @Override
    public int getItemCount() {
        return (words == null) ? 0 : words.size();
    }

    /**
     * Replaces the whole list but rebinds only the given position; any other rows that changed
     * keep their old contents until they are rebound.
     */
    public void updateWordAt(int position, List<H_Dict_Word> words) {
        this.words = words;
        notifyItemChanged(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // This word is captured by the icon listeners and reflects the list as it was at bind
        // time.
        final H_Dict_Word word = words.get(position);
        Holder wHolder = (Holder) holder;
        wHolder.nameText.setText(word.getName());
        /* 点击进入单词详情界面*/
        wHolder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, RememberWordActivity.class);
                intent.putExtra("key_mode", 5);
                // The word is read from the current list when the tap happens, so after
                // updateWordAt it can be a newer object than the captured word.
                intent.putExtra("key_word", words.get(position));
                context.startActivity(intent);
            }
        });
        wHolder.meanText.setText(word.getMean());
        if(word.getKilled()) {
            wHolder.killIcon.setImageResource(R.drawable.word_delete);
            wHolder.killIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The argument false asks to un-kill a killed word; this icon changes only
                    // when the row is bound again.
                    itemClickListener.onKillClick(word, false, position);
                }
            });
        } else {
            wHolder.killIcon.setImageResource(R.drawable.kill_word);
            wHolder.killIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemClickListener.onKillClick(word, true, position);
                }
            });
        }
        if(word.getMarked()) {
            wHolder.markIcon.setImageResource(R.drawable.word_marked);
            wHolder.markIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener runs before the flag is flipped, so it sees the old marked
                    // value on the word and the target value in the mark argument.
                    itemClickListener.onMarkClick(word, false, position);
                    word.setMarked(false);
                    // The word is persisted through LitePal's save, and the rebind below then
                    // draws the word_no_mark icon.
                    word.save();
                    notifyItemChanged(position);
                }
            });
        } else {
            wHolder.markIcon.setImageResource(R.drawable.word_no_mark);
            wHolder.markIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemClickListener.onMarkClick(word, true, position);
                    word.setMarked(true);
                    word.save();
                    notifyItemChanged(position);
                }
            });
        }
    }

    public void setItemClickListener(OnWordItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setWords(List<H_Dict_Word> words) {
        this.words = words;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_not_read, parent, false);
        return new Holder(view);
    }

    /**
     * Looks up the row's views once per inflated row so that rebinding only sets text, images and
     * listeners.
     */
    private class Holder extends RecyclerView.ViewHolder {

        View layout;
        TextView nameText, meanText;
        ImageView killIcon, markIcon;

        public Holder(View itemView) {
            super(itemView);
            layout = itemView.findViewById(R.id.linearLayout);
            nameText = (TextView) itemView.findViewById(R.id.tv_name);
            meanText = (TextView) itemView.findViewById(R.id.tv_mean);
            // iv_mark is the kill icon and iv_star is the mark icon, the same ids
            // ViewedWordListAdapter uses with this layout.
            killIcon = (ImageView) itemView.findViewById(R.id.iv_mark);
            markIcon = (ImageView) itemView.findViewById(R.id.iv_star);
        }
    }

    /**
     * The boolean in each callback is the state requested by the tap: true to kill or mark, false
     * to undo.
     */
    public interface OnWordItemClickListener {
        void onKillClick(H_Dict_Word word, boolean kill, int position);
        void onMarkClick(H_Dict_Word word, boolean mark, int position);
    }
}
