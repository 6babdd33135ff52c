/*
 * Admin list of user accounts, one item_admin_user row each. onBindViewHolder writes the username
 * and email, plus national id, phone, creation date and user id, each after a fixed label. It
 * loads a round profile picture with Picasso and wires the row's more icon to
 * UsersAdminListener.onContainerClicked with the tapped view and that user. The list is the
 * caller's own and is read on each bind and by getItemCount.
 */
package zw.co.loop.onlineauctionzim.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.util.List;

import zw.co.loop.onlineauctionzim.R;
import zw.co.loop.onlineauctionzim.interfaces.UsersAdminListener;
import zw.co.loop.onlineauctionzim.model.UsersModel;
import zw.co.loop.onlineauctionzim.util.images.PicassoCircleTransform;

public class UsersAdapter extends RecyclerView.Adapter<UsersAdapter.FeedModelViewHolder> {

    private List<UsersModel> usersList;
    private Context mContext;
    private UsersAdminListener usersAdminListener;

    public UsersAdapter(List<UsersModel> usersList, Context mContext, UsersAdminListener usersAdminListener) {
        this.usersList = usersList;
        this.mContext = mContext;
        this.usersAdminListener = usersAdminListener;
    }

    @NonNull
    @Override
    public FeedModelViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_admin_user, parent, false);

        return new FeedModelViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull final FeedModelViewHolder holder, int position) {

        final UsersModel usersModel = usersList.get(position);

        holder.username.setText(usersModel.getUsername());
        holder.email.setText(usersModel.getEmail());
        // Each value follows its label through "%s%s", e.g. a national id "X1" gives "Nat ID: X1".
        // String.format prints a null value as "null".
        holder.national_id.setText(String.format("%s%s", "Nat ID: ", usersModel.getNationalId()));
        holder.phone_no.setText(String.format("%s%s", "Phone: ", usersModel.getPhoneNo()));
        holder.date_created.setText(String.format("%s%s", "Created: ", usersModel.getDateCreated()));
        holder.user_id.setText(String.format("%s%s", "User ID: ", usersModel.getUserId()));

        // The picture is loaded only for a non-empty URL; otherwise a recycled holder's load is
        // cancelled and its picture cleared. The avatar drawable is used as both placeholder and
        // error image.
        if (!TextUtils.isEmpty(usersModel.getProfileImage())) {
            Picasso.get().load(usersModel.getProfileImage())
                    .transform(new PicassoCircleTransform())
                    .placeholder(R.drawable.avatar_placeholder)
                    .error(R.drawable.avatar_placeholder)
                    .into(holder.profileIcon);
        } else {
            Picasso.get().cancelRequest(holder.profileIcon);
            holder.profileIcon.setImageDrawable(null);
        }

        // The listener gets the icon view that was tapped along with the bound user, captured for
        // this bind so a recycled row reports its current user.
        holder.more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                usersAdminListener.onContainerClicked(view, usersModel);
            }
        });

        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

    }

    @Override
    public int getItemCount() {
        return usersList.size();
    }

    public static class FeedModelViewHolder extends RecyclerView.ViewHolder {
        private TextView username, user_id, email, phone_no, national_id, date_created, iconText;
        private ImageView profileIcon, more;
        private RelativeLayout container;

        private View commentView;

        /**
         * Views are found once per inflated row; more is the ImageView with id icon_star.
         */
        public FeedModelViewHolder(View itemView) {
            super(itemView);

            username = (TextView) itemView.findViewById(R.id.username);
            email = (TextView) itemView.findViewById(R.id.email);
            user_id = (TextView) itemView.findViewById(R.id.user_id);
            phone_no = (TextView) itemView.findViewById(R.id.phone_no);
            national_id = (TextView) itemView.findViewById(R.id.national_id);
            // The creation date goes into the view whose id is timestamp.
            date_created = (TextView) itemView.findViewById(R.id.timestamp);
            profileIcon = (ImageView) itemView.findViewById(R.id.icon_profile);
            container = (RelativeLayout) itemView.findViewById(R.id.message_container);
            iconText = (TextView) itemView.findViewById(R.id.icon_text);
            more = (ImageView) itemView.findViewById(R.id.icon_star);

            this.commentView = itemView;
        }
    }
}
