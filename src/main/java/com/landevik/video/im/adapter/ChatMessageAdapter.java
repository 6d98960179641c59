/*
 * Binds Rong IM messages to chat rows. The constructor's type delegate gives each message an
 * integer view type based on its direction, content class and, for custom messages, domain and
 * subtype, and each type is registered to a layout. convert then fills the row in three steps.
 * bindContent passes the content to MessageDispatchHelper, whose IMDispatcher callbacks set the
 * avatar, text, image or audio views. bindStatusAndTime shows the failure marker and a timestamp.
 * bindClickListeners registers child views for the base adapter's child-click events.
 */
package com.landevik.video.im.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.landevik.video.greendao.ConversationEntity;
import com.landevik.video.greendao.UserInfoLoader;
import com.landevik.video.im.image.ChatImageLoader;
import com.landevik.video.im.image.ImageScaleUtil;
import com.landevik.video.im.image.ImageSize;
import com.landevik.video.im.manager.MessageDispatchHelper;
import com.landevik.video.im.message.BaseCustomMessage;
import com.landevik.video.im.message.GiftMessage;
import com.landevik.video.im.message.IMDispatcher;
import com.landevik.video.im.message.ImCustomMessage;
import com.landevik.video.im.message.MatchMessage;
import com.landevik.video.network.user.UserBean;
import com.landevik.video.network.user.UserSession;
import com.landevik.video.utils.DateUtils;
import com.landevik.video.utils.ImageLoader;
import com.landevik.video.utils.ScreenUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.video.charming.R;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.ImageMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

import java.util.List;

public class ChatMessageAdapter extends BaseQuickAdapter<Message, BaseViewHolder> {

    private Context context;

    /**
     * Shared by every row for avatars and sized as a 40 dp square in pixels.
     */
    private ImageLoader imageLoader;

    public ChatMessageAdapter(List<Message> data, Context context) {
        super(data);
        this.context = context;
        int imageSize = ScreenUtil.dpToPxInt(40);
        imageLoader = new ImageLoader(imageSize, imageSize);
        setMultiTypeDelegate(new com.chad.library.adapter.base.util.MultiTypeDelegate<Message>() {
            @Override
            protected int getItemType(Message message) {
                boolean send = message.getMessageDirection() == Message.MessageDirection.SEND;
                MessageContent content = message.getContent();
                // Non-private conversations always use type 0. Example: a received VIDEO_CHAT
                // message with subtype 3013 maps to 11, any other received VIDEO_CHAT message maps
                // to 7, and any sent one maps to 6.
                if (message.getConversationType() != Conversation.ConversationType.PRIVATE) {
                    return 0;
                }
                if (content instanceof TextMessage) {
                    return send ? 1 : 2;
                }
                if (content instanceof ImCustomMessage) {
                    BaseCustomMessage customMessage = (ImCustomMessage) content;
                    if ("GIFT".equals(customMessage.getDomain())) {
                        return send ? 3 : 4;
                    }
                    if ("MATCH".equals(customMessage.getDomain())) {
                        return 5;
                    }
                    if ("VIDEO_CHAT".equals(customMessage.getDomain())) {
                        return send ? 6 : ("3013".equals(customMessage.getSubType()) ? 11 : 7);
                    }
                    // SEDUCE subtypes 7005 and 7004 reuse the image (8) and audio (9) receive
                    // layouts, and 7002 reuses the missed layout (11). Any other SEDUCE subtype,
                    // or a custom message of another domain, falls through to the checks below and
                    // ends at 0.
                    if ("SEDUCE".equals(customMessage.getDomain())) {
                        if ("7001".equals(customMessage.getSubType())) {
                            return 10;
                        }
                        if ("7002".equals(customMessage.getSubType())) {
                            return 11;
                        }
                        if ("7005".equals(customMessage.getSubType())) {
                            return 8;
                        }
                        if ("7004".equals(customMessage.getSubType())) {
                            return 9;
                        }
                    }
                }
                // Direction is not checked for images and voice, so sent ones also get the receive
                // layouts 8 and 9.
                if (content instanceof ImageMessage) {
                    return 8;
                }
                if (content instanceof VoiceMessage) {
                    return 9;
                }
                return 0;
            }
        });
        // Every value getItemType can return, 0 through 11, has a layout registered here; adding a
        // type needs both a return value above and a registration below.
        com.chad.library.adapter.base.util.MultiTypeDelegate<Message> provider = getMultiTypeDelegate();
        provider.registerItemType(0, R.layout.item_other_view);
        provider.registerItemType(1, R.layout.item_text_send);
        provider.registerItemType(2, R.layout.item_text_receive);

        provider.registerItemType(3, R.layout.item_gift_send);
        provider.registerItemType(4, R.layout.item_gift_receive);

        // auto match notification
        provider.registerItemType(5, R.layout.item_match_view);

        provider.registerItemType(7, R.layout.item_video_status_receive);
        provider.registerItemType(6, R.layout.item_video_status_send);

        provider.registerItemType(8, R.layout.item_image_receive);

        provider.registerItemType(9, R.layout.item_audio_receive);

        provider.registerItemType(10, R.layout.item_video_receive);
        provider.registerItemType(11, R.layout.item_video_missed);
    }

    /**
     * For the user's own messages, the placeholder is the male default, and the session user's
     * avatar replaces it unless the URL ends with meet/avatar/tou.png. For other senders, the
     * avatar is fetched asynchronously through UserInfoLoader by uid, and on failure the view is
     * left as it was.
     */
    private void setHeader(final BaseViewHolder holder, final String uid, boolean selfMessage) {
        final SimpleDraweeView sdv = holder.getView(R.id.chat_item_header);
        if (selfMessage) {
            sdv.getHierarchy().setPlaceholderImage(R.drawable.meet_default_header_icon_male);
            UserBean userBean = UserSession.getUser();
            if (userBean != null) {
                String avatar = userBean.getAvatar();
                if (!avatar.endsWith("meet/avatar/tou.png")) {
                    imageLoader.load(sdv, avatar);
                }
            }
        } else {
            UserInfoLoader.load(uid, true, new UserInfoLoader.LoadCallback() {
                @Override
                public void onSuccess(ConversationEntity conversationEntity) {
                    imageLoader.load(sdv, conversationEntity.getAvatar());
                }

                @Override
                public void onFailure() {

                }
            });
        }
    }

    /**
     * Adds three spaces per second, capped at ten seconds, so the label grows with the duration
     * only up to ten seconds. Example: duration 4 gives 4'' plus 12 spaces, and duration 25 gives
     * 25'' plus 30 spaces.
     */
    private static String buildDurationLabel(String uri, int duration) {
        StringBuilder builder = new StringBuilder();
        int count = Math.min(duration, 10);
        for (int i = 0; i < count; i++) {
            builder.append("   ");
        }
        return duration + "''" + builder.toString();
    }

    /**
     * Returns early for non-private messages, matching their type 0 layout. selfMessage picks the
     * avatar source in setHeader and, for cancelled calls, the text. The two match callbacks set
     * no avatar because the match layout shows only the text.
     */
    private void bindContent(final BaseViewHolder holder, Message data) {
        boolean selfMessage = data.getMessageDirection() == Message.MessageDirection.SEND;
        final String senderUserId = data.getSenderUserId();
        if (data.getConversationType() != Conversation.ConversationType.PRIVATE) {
            return;
        }
        MessageDispatchHelper.dispatchContent(data.getContent(), new IMDispatcher() {
            @Override
            public void seduceVideo(String des) {
                SimpleDraweeView sdv = holder.getView(R.id.chat_item_content_video);
                sdv.setImageURI(des);
                setHeader(holder, senderUserId, selfMessage);
            }

            @Override
            public void videoReject(String message) {
                setHeader(holder, senderUserId, selfMessage);
                holder.setText(R.id.chat_item_content_text, context.getString(R.string.meet_conversation_reject));
            }

            @Override
            public void videoTimeout(String message) {
                setHeader(holder, senderUserId, selfMessage);
                holder.setText(R.id.chat_item_content_text, context.getString(R.string.meet_conversation_timeout));
            }

            @Override
            public void videoBusy(String message) {
                setHeader(holder, senderUserId, selfMessage);
                holder.setText(R.id.chat_item_content_text, context.getString(R.string.meet_conversation_busy));
            }

            @Override
            public void videoCancel(String message) {
                setHeader(holder, senderUserId, selfMessage);
                // A cancelled call reads as a status line on the sender's side and as a missed
                // call on the receiver's side.
                String text = selfMessage ? context.getString(R.string.meet_notify_video_status_str) :
                        context.getString(R.string.chat_missed_video_call);
                holder.setText(R.id.chat_item_content_text, text);
            }

            @Override
            public void videoEnd(String time) {
                setHeader(holder, senderUserId, selfMessage);
                holder.setText(R.id.chat_item_content_text, time);
            }

            @Override
            public void textMsg(TextMessage txt) {
                setHeader(holder, senderUserId, selfMessage);
                holder.setText(R.id.chat_item_content_text, txt.getContent());
            }

            @Override
            public void matchUser(MatchMessage message) {
                holder.setText(R.id.chat_item_content_text, String.format(context.getString(R.string.meet_match_user_str), message.getNickname()));
            }

            @Override
            public void giftIm(GiftMessage message) {
                setHeader(holder, senderUserId, selfMessage);
                SimpleDraweeView sdv = holder.getView(R.id.chat_item_gift);
                sdv.setImageURI(message.getIcon());
                holder.setText(R.id.chat_item_content_text, message.getName());
            }

            @Override
            public void imageMsg(ImageMessage imageMessage) {
                setHeader(holder, senderUserId, selfMessage);

                SimpleDraweeView imgView = holder.getView(R.id.chat_item_content_image);

                // A null media URI is passed as an empty string. When the bitmap arrives, the view
                // is resized to the size ImageScaleUtil.fitSize returns for the bitmap's width and
                // height; a null bitmap leaves the layout unchanged.
                ChatImageLoader.Companion.loadImage(imgView, imageMessage.getMediaUrl() == null ? "" : imageMessage.getMediaUrl().toString(), bitmap -> {
                    if (bitmap == null) {
                        return null;
                    }
                    ViewGroup.LayoutParams layoutParams = imgView.getLayoutParams();
                    ImageSize imageSize = ImageScaleUtil.fitSize(bitmap.getWidth(), bitmap.getHeight());
                    layoutParams.width = imageSize.getWidth();
                    layoutParams.height = imageSize.getHeight();
                    imgView.setLayoutParams(layoutParams);
                    return null;
                });
            }

            @Override
            public void voiceMsg(VoiceMessage voiceMessage) {
                setHeader(holder, senderUserId, selfMessage);
                holder.setText(R.id.chat_item_content_audio, buildDurationLabel(voiceMessage.getUri().toString(), voiceMessage.getDuration()));
            }

            @Override
            public void matchBaby(MatchMessage message) {
                holder.setText(R.id.chat_item_content_text, String.format(context.getString(R.string.meet_match_user_str), message.getNickname()));
            }

            @Override
            public void seduceCall() {
                setHeader(holder, senderUserId, selfMessage);
                holder.setText(R.id.chat_item_content_text, R.string.chat_missed_video_call);
            }

            @Override
            public void seduceImage(String imagePath) {
                setHeader(holder, senderUserId, selfMessage);
                SimpleDraweeView sdv = holder.getView(R.id.chat_item_content_image);
                // Uses the same resizing as imageMsg, but with the image path supplied by the
                // dispatcher.
                ChatImageLoader.Companion.loadImage(sdv, imagePath, bitmap -> {
                    if (bitmap == null) {
                        return null;
                    }
                    ViewGroup.LayoutParams layoutParams = sdv.getLayoutParams();
                    ImageSize imageSize = ImageScaleUtil.fitSize(bitmap.getWidth(), bitmap.getHeight());
                    layoutParams.width = imageSize.getWidth();
                    layoutParams.height = imageSize.getHeight();
                    sdv.setLayoutParams(layoutParams);
                    return null;
                });

            }

            @Override
            public void seduceVoice(String voicePath, int duration) {
                setHeader(holder, senderUserId, selfMessage);
                // Uses the same label as voiceMsg, with the duration taken from the dispatcher.
                holder.setText(R.id.chat_item_content_audio, buildDurationLabel(voicePath, duration));
            }
        });
    }

    /**
     * Not every layout has chat_item_fail. A lookup failure is swallowed and a missing view is
     * skipped, so the marker is set only where the layout provides it, and it is visible only for
     * FAILED sends.
     */
    private void bindSendStatus(BaseViewHolder holder, Message message) {
        View fail = null;
        try {
            fail = holder.getView(R.id.chat_item_fail);
        } catch (Exception ignored) {
        }
        if (fail != null) {
            fail.setVisibility(message.getSentStatus() == Message.SentStatus.FAILED ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Non-private rows get neither a failure marker nor a timestamp.
     */
    private void bindStatusAndTime(BaseViewHolder holder, Message message) {
        if (message.getConversationType() != Conversation.ConversationType.PRIVATE) {
            return;
        }
        bindSendStatus(holder, message);
        bindTime(holder, message);
    }

    /**
     * A timestamp is shown when more than a minute separates this message from the one before it.
     * Example: previous at 1,000,000 ms and this at 1,045,000 ms differ by 45,000, so the time is
     * hidden; at 1,090,000 ms they differ by 90,000, so it is shown. The first row, or a message
     * indexOf cannot find (-1), compares against 0 and so always shows its time.
     */
    private void bindTime(BaseViewHolder holder, Message message) {
        boolean selfMessage = message.getMessageDirection() == Message.MessageDirection.SEND;
        int position = getData().indexOf(message);
        long time = message.getSentTime();
        long previousTime = 0;
        if (position > 0) {
            Message previous = getItem(position - 1);
            previousTime = previous.getSentTime();
        }
        TextView tvTime = null;
        try {
            tvTime = holder.getView(R.id.item_tv_time);
        } catch (Exception ignored) {
        }
        if (tvTime != null) {
            if ((time - previousTime > 60 * 1000)) { // 超过60秒显示时间
                long now = System.currentTimeMillis();
                // DateUtils picks a format from how the message time compares with the current
                // time, and the message time is then formatted with it.
                String format = DateUtils.getTimeFormat(time, now);
                tvTime.setText(DateUtils.formatTime(time, format));
                tvTime.setVisibility(View.VISIBLE);
            } else {
                tvTime.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Registers child views with the base adapter's child-click mechanism, so the clicks are
     * delivered to its item-child click listener rather than handled here. The avatar is
     * registered only on received messages, and the text and action button only when
     * MessageDispatchHelper treats the content as a call signal.
     */
    private void bindClickListeners(BaseViewHolder holder, Message message) {
        holder.addOnClickListener(R.id.chat_item_fail);
        holder.addOnClickListener(R.id.chat_item_audio_layout_content);
        holder.addOnClickListener(R.id.chat_item_content_video);
        holder.addOnClickListener(R.id.chat_item_content_image);
        boolean selfMessage = message.getMessageDirection() == Message.MessageDirection.SEND;

        if (!selfMessage) {
            holder.addOnClickListener(R.id.chat_item_header);
        }
        MessageContent messageContent = message.getContent();
        if (MessageDispatchHelper.isCallSignal(messageContent)) {
            holder.addOnClickListener(R.id.chat_item_content_text);
            holder.addOnClickListener(R.id.btn_action);
        }
    }

    /**
     * Order matters. bindClickListeners runs last, so its changes to the fail, header, text and action
     * views override what content and status binding set.
     */
    @Override
    protected void convert(BaseViewHolder holder, Message item) {
        bindContent(holder, item);
        bindStatusAndTime(holder, item);
        bindClickListeners(holder, item);
    }
}
