/*
 * RecyclerView adapter that shows UserCard rows with an avatar, a name, a tip icon and an online
 * marker; tapping any row opens the boost dialog for the activity that hosts the list. setItems
 * only swaps the list reference, so the caller must notify the adapter itself after setting it.
 */
package com.landevik.video.im.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.landevik.video.network.response.UserCard;
import com.landevik.video.utils.MeetUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.video.charming.R;

import java.util.List;

public class BoostListAdapter extends RecyclerView.Adapter<BoostListAdapter.BoostViewHolder> implements View.OnClickListener {

    /**
     * Null until setItems is called; getItemCount then reports 0, so onBindViewHolder is never
     * asked for a row.
     */
    private List<UserCard> items;

    @Override
    public void onClick(View v) {

    }

    /**
     * Casts the row's context to Activity, so the list must be inflated with an activity context
     * or a ClassCastException is thrown.
     */
    public void openBoostDialog(View view) {
        Activity activity = (Activity) view.getContext();
        MeetUtil.INSTANCE.showBoostMeDialog(activity);
    }

    public class BoostViewHolder extends RecyclerView.ViewHolder {

        private SimpleDraweeView headView;
        private TextView nameView;
        private ImageView tipView;
        private ImageView stateView;

        public BoostViewHolder(View view) {
            super(view);
            headView = view.findViewById(R.id.boost_head);
            nameView = view.findViewById(R.id.boost_name);
            tipView = view.findViewById(R.id.boost_tip_small);
            stateView = view.findViewById(R.id.boost_state);
        }

    }

    @Override
    public void onBindViewHolder(BoostViewHolder holder, int position) {
        UserCard user = items.get(position);

        // avatar may hold several comma-separated URLs, and only the first is shown. When it is
        // empty, the row's image is cleared.
        if (TextUtils.isEmpty(user.avatar) == false) {
            String[] avatarArray = user.avatar.split(",");
            holder.headView.setImageURI(avatarArray[0]);
        } else {
            holder.headView.setImageURI((String) null);
        }

        holder.tipView.setVisibility(View.VISIBLE);

        holder.stateView.setVisibility(View.VISIBLE);
        // The earlier VISIBLE call is overridden here: only the exact string online shows the
        // marker, and any other status, including null, hides it.
        holder.stateView.setVisibility("online".equals(user.status) ? View.VISIBLE : View.GONE);

        holder.nameView.setText(user.nickName);

        // A new listener is set on every bind and replaces the one from the row's previous
        // binding.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openBoostDialog(v);
            }
        });
    }

    public void setItems(List<UserCard> items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public BoostViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // attachToRoot is false because RecyclerView adds the row view itself.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(
                R.layout.item_boostme_list,
                viewGroup, false);
        return new BoostViewHolder(view);
    }
}
