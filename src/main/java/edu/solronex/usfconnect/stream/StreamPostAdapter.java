/*
 * Turns each stream post JSON object into a row view for the stream list. getView inflates a fresh
 * post layout on every call and fills in titles, subtitles, an avatar and a description image
 * sized to the list cell. It also adds buttons for comments, per-post actions and an options menu.
 * Clicks open dialogs through the activity, which must be a MainActivity, and the options dialog
 * also receives the owning StreamListFragment.
 */
package edu.solronex.usfconnect.stream;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import edu.solronex.usfconnect.MainActivity;
import edu.solronex.usfconnect.R;
import edu.solronex.usfconnect.json.JsonAdapter;
import edu.solronex.usfconnect.util.CropCircleTransformation;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StreamPostAdapter extends JsonAdapter {
    /**
     * True when the owning list is a ColumnListView; getCellWidth then uses half the available
     * width.
     */
    private boolean tablet;
    private StreamListFragment streamListFragment;
    /**
     * One shared circle-crop transformation serves all avatar loads.
     */
    private static final CropCircleTransformation cropCircleTransformation = new CropCircleTransformation();

    public StreamPostAdapter(StreamListFragment streamListFragment, Activity activity, JSONArray results, boolean tablet) {
        super(activity, results);
        this.tablet = tablet;
        this.streamListFragment = streamListFragment;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        final JSONObject json = super.getItem(position);
        boolean empty_timeline = false;
        int layout = R.layout.stream_post;
        // The placeholder that StreamListFragment adds for an empty first page gets the empty
        // layout, and no fields are filled.
        if (json.has("empty_timeline")){
            layout = R.layout.stream_empty_post;
            empty_timeline = true;
        }
        // convertView is not reused, so each call inflates a new view.
        ViewGroup postView = (ViewGroup) mInflater.inflate(layout, null);

        if (json != null && !empty_timeline) {
            // titulo, descricao, imagem and id are read with getString, which throws when the key
            // is missing. The JSONException is caught below, and the view is returned filled only
            // up to that point.
            try {

                TextView titulo = ((TextView) postView.findViewById(R.id.post_title));
                titulo.setText(json.getString("titulo"));

                TextView descricao = ((TextView) postView.findViewById(R.id.post_description));
                descricao.setText(json.getString("descricao"));

                TextView subtitle = ((TextView) postView.findViewById(R.id.post_subtitle));
                if (json.has("subtitulo")) {
                    // Shown as subtitulo, a dash and data; once subtitulo is present, data must be
                    // present too.
                    subtitle.setText(json.getString("subtitulo") + " - " + json.getString("data"));
                } else {
                    subtitle.setText("");
                }

                TextView subtitle2 = (TextView) postView.findViewById(R.id.post_subtitulo2);
                if (json.has("subtitulo2")) {
                    String subtitulo2Value = json.getString("subtitulo2");
                    if (subtitulo2Value != null) {
                        subtitle2.setText(subtitulo2Value);
                    }
                } else {
                    subtitle2.setText("");
                }

                ImageView img = ((ImageView) postView.findViewById(R.id.post_img));
                String imageUrl = json.getString("imagem");
                // When imagem is blank, the avatar keeps the visibility set in the layout.
                if ((imageUrl != null) && (imageUrl.trim().length()>0)) {
                    Picasso.with(activity)
                            .load(imageUrl)
                            .transform(cropCircleTransformation)
                            .into(img);
                    img.setVisibility(ImageView.VISIBLE);
                }

                ImageView descImg = (ImageView) postView.findViewById(R.id.post_img_description);
                // The image stays invisible unless imagemDescricao has a nonzero altura and
                // largura.
                int visibility = ImageView.INVISIBLE;
                if (json.has("imagemDescricao")) {
                    JSONObject imagem = json.getJSONObject("imagemDescricao");
                    if (imagem != null) {
                        String url = imagem.getString("url");
                        int width = getCellWidth();
                        int height = imagem.getInt("altura");
                        int imgWidth = imagem.getInt("largura");
                        // Example: a phone 1080 px wide gives a cell width of 1060, so an image
                        // 600 wide and 300 high gets height 1060 * 300 / 600 = 530. A zero
                        // dimension skips the division and leaves the image hidden.
                        if ((height != 0) && (imgWidth != 0)) {
                            // scale the image height to the cell width, keeping the aspect ratio
                            height = (width * height) / imgWidth;
                            descImg.getLayoutParams().height = height;
                            visibility = ImageView.VISIBLE;
                            Picasso.with(activity)
                                    .load(url)
                                    .placeholder(R.drawable.img_loading)
                                    .fit().into(descImg);
                        }
                    }
                }
                descImg.setVisibility(visibility);

                final String postId = json.getString("id");

                Button cmdComment = ((Button) postView.findViewById(R.id.cmd_comment));
                // The comment button uses the count string as its label and opens the comments for
                // this post.
                if (json.has("qtdeComentarios")) {
                    cmdComment.setVisibility(Button.VISIBLE);
                    cmdComment.setText(json.getString("qtdeComentarios"));
                    cmdComment.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            openComentarios(postId);
                        }
                    });
                } else {
                    cmdComment.setVisibility(Button.GONE);
                }

                View layoutPostComments = postView.findViewById(R.id.post_layout_comments);
                // The footer row is shown when it holds either the comment button or the second
                // subtitle.
                if (json.has("qtdeComentarios") || json.has("subtitulo2")) {
                    layoutPostComments.setVisibility(View.VISIBLE);
                } else {
                    layoutPostComments.setVisibility(View.GONE);
                }

                JSONArray actions = json.optJSONArray("actions");
                if ((actions != null) && (actions.length() > 0)) {
                    LinearLayout layoutBotoes = ((LinearLayout) postView.findViewById(R.id.post_layout_actions));
                    for (int i = 0; i < actions.length(); i++) {
                        JSONObject action = actions.getJSONObject(i);
                        Button cmd = (Button) mInflater.inflate(R.layout.stream_action_button, null);
                        cmd.setText(action.getString("label"));
                        // Each action becomes a button tagged with its index and handled by
                        // PostActionHandler; activity is cast to MainActivity here.
                        cmd.setTag(i);
                        layoutBotoes.addView(cmd);
                        cmd.setOnClickListener(new PostActionHandler(action, activity, (MainActivity) activity));
                    }
                }

                JSONArray options = json.optJSONArray("options");
                if ((options != null) && (options.length() > 0)) {
                    // The options button appears only when the post carries a non-empty options
                    // array, and the whole post object goes to the dialog.
                    ImageButton cmd = (ImageButton) postView.findViewById(R.id.cmd_post_options);
                    cmd.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            openPostOptions(json);
                        }
                    });
                    cmd.setVisibility(ImageButton.VISIBLE);
                } else {
                    postView.findViewById(R.id.cmd_post_options).setVisibility(ImageButton.GONE);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return postView;
    }

    /**
     * Example: a tablet screen of 1280 px with a 320 px drawer gives (1280 - 30 - 320) / 2 = 465
     * px. A phone 1080 px wide gives 1060.
     */
    private int getCellWidth() {
        if (tablet){
            int drawerWidth = activity.getResources().getDimensionPixelSize(R.dimen.navigation_drawer_width);
            return (activity.getWindowManager().getDefaultDisplay().getWidth() - 30 - drawerWidth) / 2;
        } else {
            return activity.getWindowManager().getDefaultDisplay().getWidth() - 20;
        }
    }

    private void openComentarios(String postId) {
        ComentariosDialogFragment comentariosFragment = new ComentariosDialogFragment();
        Bundle args = new Bundle();
        // The post id travels in the fragment arguments under the key "postId".
        args.putString("postId",postId);
        comentariosFragment.setArguments(args);
        comentariosFragment.show(((MainActivity)activity).getSupportFragmentManager(), "ComentariosDialogFragment");
    }

    private void openPostOptions(JSONObject post) {
        PostOptionsDialogFragment postOptionsFragment = new PostOptionsDialogFragment();
        postOptionsFragment.setStreamListFragment(streamListFragment);
        postOptionsFragment.setPost(post);
        postOptionsFragment.show(((MainActivity)activity).getSupportFragmentManager(), "PostOptionsDialogFragment");
    }
}
