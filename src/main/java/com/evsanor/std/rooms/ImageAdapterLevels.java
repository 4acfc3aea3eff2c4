/*
 * Binds each ObjectLevelList to a grid cell inflated from item_level, reusing the cell the grid
 * hands back when there is one. The list is kept as given rather than copied, and positions index
 * it directly. Item ids are the levels' own 1-based ids, not positions.
 */
package com.evsanor.std.rooms;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import java.util.List;

/**
 * The level grid's cells: the level's picture and number, a lock or video mark while it is locked
 * or ad-locked, and its best score and rating.
 */
public class ImageAdapterLevels extends BaseAdapter {
    private Context context;
    private List<ObjectLevelList> levels;

    public ImageAdapterLevels(Context context, List<ObjectLevelList> levels) {
        this.context = context;
        this.levels = levels;
    }

    @Override
    public int getCount() {
        return levels.size();
    }

    @Override
    public Object getItem(int position) {
        return levels.get(position);
    }

    @Override
    public long getItemId(int position) {
        // For the first cell the position is 0 but the id is 1; LevelsTest passes position + 1 as
        // this id.
        return levels.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View cell = convertView;
        // A recycled cell still shows the previous level, so every view below is set on each call.
        if (cell == null) {
            cell = LayoutInflater.from(context).inflate(R.layout.item_level, parent, false);
        }
        ObjectLevelList level = levels.get(position);

        ImageView picture = (ImageView) cell.findViewById(R.id.levelPicture);
        picture.setImageResource(level.getPicture());
        // Locked levels are dimmed to 40%. Alpha is set in both cases so a reused cell does not
        // keep the dim.
        picture.setAlpha(level.getLocked() ? 0.4f : 1f);

        TextView number = (TextView) cell.findViewById(R.id.levelNumber);
        number.setText(String.valueOf(level.getId()));

        ImageView lock = (ImageView) cell.findViewById(R.id.levelLock);
        // A locked level shows the padlock even if it is also ad-locked; the play mark shows only
        // once the plain lock is gone.
        if (level.getLocked()) {
            lock.setImageResource(android.R.drawable.ic_lock_lock);
            lock.setVisibility(View.VISIBLE);
        } else if (level.getAdLocked()) {
            lock.setImageResource(android.R.drawable.ic_media_play);
            lock.setVisibility(View.VISIBLE);
        } else {
            lock.setVisibility(View.GONE);
        }

        TextView score = (TextView) cell.findViewById(R.id.levelScore);
        // Gives the label text plus a space plus the score, e.g. "SCORE 300" after a flawless
        // first level.
        score.setText(context.getString(R.string.level_text_score) + " " + level.getScore());
        RatingBar rating = (RatingBar) cell.findViewById(R.id.levelRating);
        rating.setRating(level.getRating());
        return cell;
    }
}
