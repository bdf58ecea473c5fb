/*
 * Binds chat Message items into a RecyclerView, showing each as a right-hand bubble when its
 * sender id matches the signed-in Firebase user and as a left-hand bubble otherwise. Image
 * messages are cached under the app's external files directory as Chat/<messageID>.jpeg, with a
 * thumbnail in Chat/.thumbnails/. When the full image is missing, binding shows it from the
 * message content URL with Glide and starts a DownloadImage task, whose onPostExecute calls
 * saveImage to write both files and then notifyDataSetChanged, so rows rebind from disk. When the
 * full image exists but its thumbnail does not, binding shows the decoded full image and saves a
 * 240x240 thumbnail. Tapping an image opens the cached full file in an external viewer.
 */
package apps.corbelbiz.nevendo.demo.chat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import apps.corbelbiz.nevendo.demo.R;

import com.bumptech.glide.Glide;
import com.google.firebase.auth.FirebaseAuth;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

class ChatAdapter1 extends RecyclerView.Adapter< ChatAdapter1.MyViewHolder>{
    Boolean isImageFitToScreen = false;
    /**
     * Rows are read straight from the caller's list reference, so changes to that list show up on
     * the next bind or notify.
     */
    private List<Message> messageList;

    Context context;
    String chattype;

    /**
     * Each row layout holds both a left and a right bubble; onBindViewHolder hides the one not
     * used for the message.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder{

        public TextView name;
        AppCompatImageView profpic;

        public LinearLayout llright,llleft;

        public TextView tvMsgr,tvMsgl,tvtsleft,tvtsright;

        public ImageView imgr,imgl;

        public MyViewHolder(View view) {
            super(view);

            llright=view.findViewById(R.id.llright);
            llleft=view.findViewById(R.id.llleft);

            tvMsgr=view.findViewById(R.id.tvright);
            tvMsgl=view.findViewById(R.id.tvleft);
            tvtsleft=view.findViewById(R.id.tvtsleft);
            tvtsright=view.findViewById(R.id.tvtsright);
            imgr=view.findViewById(R.id.chatpicr);
            imgl=view.findViewById(R.id.chatpicl);
        }
    }


    public ChatAdapter1(Context context,List<Message> messageList,String chattype) {
        this.context = context;
        this.messageList = messageList;
        this.chattype = chattype;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.chat_row_list, parent, false);

        return new MyViewHolder(itemView);
    }

  @Override
  public void onBindViewHolder( MyViewHolder holder, int position) {

      final Message message =messageList.get(position);
      String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
      // The holder is never reused for another row, so visibility and images set below cannot
      // carry over into a different message.
      holder.setIsRecyclable(false);
      // Messages sent by the current user go right and all others go left, compared by user id.
      if (message.fromid.equals(uid)) {

          holder.llright.setVisibility(View.VISIBLE);
          holder.llleft.setVisibility(View.GONE);
          holder.tvtsright.setText(getDate(message.timestamp));

          if (message.type.equals(MessageType.text)){
              holder.tvMsgr.setText(message.content);
              holder.imgr.setVisibility(View.GONE);

          }

          else {
              holder.imgr.setVisibility(View.VISIBLE);

              holder.imgr.setOnClickListener(new View.OnClickListener() {

                  @Override
                  public void onClick(View view) {
                      // The path is built at tap time and always points at the full cached image,
                      // not the thumbnail, so a tap before the download finishes names a file that
                      // does not exist yet.
                      File imgFile = new  File(context.getExternalFilesDir(null).getAbsolutePath()+"/Chat/"+message.messageID+".jpeg");
                      Intent intent = new Intent(Intent.ACTION_VIEW);
                      // The flag lets the receiving viewer read the content URI without access to
                      // the app's storage.
                      intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                      // The authority string must match a provider declared in the app manifest
                      // whose paths cover this file, or getUriForFile throws.
                      Uri uri= FileProvider.getUriForFile(context,"com.corbel.esageneralassembly.fileprovider",imgFile);
                      intent.setDataAndType(uri, "image/*");
                      context.startActivity(intent);
                  }
              });

              // Without mounted external storage, no image is set on this view here.
              if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
              {
                  File refThumb= new File(context.getExternalFilesDir(null).getAbsolutePath()+"/Chat/.thumbnails/"+message.messageID+".jpeg");
                  File refOrig = new  File(context.getExternalFilesDir(null).getAbsolutePath()+"/Chat/"+message.messageID+".jpeg");

                  double newheight,newwidth;
                  // A cached full image means the local path is used; otherwise the image comes
                  // from the network.
                  if (refOrig.exists()){
                      try {

                          if (!refThumb.exists()){
                              FileInputStream streamOrig = new FileInputStream(refOrig);
                              Bitmap imagevalue = BitmapFactory.decodeStream(streamOrig);
                              if (imagevalue != null){
                                  // Scaling to a fixed 240x240 ignores the aspect ratio, so a
                                  // 1200x800 image becomes a square thumbnail.
                                  Bitmap resized = Bitmap.createScaledBitmap(imagevalue, 240, 240, true);

                                  // The full decode is shown this time; later binds find the
                                  // thumbnail and take the branch below.
                                  holder.imgr.setImageBitmap(imagevalue);

                                  // saveImage ends with notifyDataSetChanged, so this bind
                                  // triggers a rebind of every row.
                                  saveImage(2,resized,message.messageID);
                                  streamOrig.close();
                              }
                          }
                          else{
                              FileInputStream streamThum = new FileInputStream(refThumb);
                              Bitmap imagevalue = BitmapFactory.decodeStream(streamThum);
                              streamThum.close();

                              // Bitmaps 2048 pixels or wider or taller are scaled by 0.7 per side,
                              // e.g. 3000x2500 becomes 2100x1750; any bitmap under 2048 on both
                              // sides is shown as is, and an unreadable thumbnail (null) shows
                              // nothing, as on the left side.
                              if(imagevalue == null || imagevalue.getWidth()<2048 && imagevalue.getHeight()<2048){
                                  holder.imgr.setImageBitmap(imagevalue);
                              }else{
                                  // shrink oversized thumbnails to 70% before displaying
                                  int height=imagevalue.getHeight();
                                  int width=imagevalue.getWidth();

                                  newheight= height*0.7;
                                  newwidth=width*0.7;

                                  Bitmap scaled = Bitmap.createScaledBitmap(imagevalue, (int)newwidth, (int)newheight, true);
                                  holder.imgr.setImageBitmap(scaled);
                              }
                          }

                      } catch (IOException e) {
                          Log.e("12a",e.toString());
                      }

                  }else{
                      // Glide shows the remote image at once while the download to the cache runs
                      // separately on the same URL.
                      Glide.with(context).load(message.content).into(holder.imgr);
                      // Arguments are URL then message ID, matching urls[0] and urls[1] in
                      // doInBackground.
                      new DownloadImage().execute(message.content,message.messageID);
                  }

              }



          }

      }

      else {
          holder.llright.setVisibility(View.GONE);
          holder.llleft.setVisibility(View.VISIBLE);

          if (message.type.equals(MessageType.text)){
              holder.tvMsgl.setText(message.content);
              holder.imgl.setVisibility(View.GONE);
          }
          else {
              holder.tvMsgl.setVisibility(View.GONE);
              holder.imgl.setVisibility(View.VISIBLE);

              holder.imgl.setOnClickListener(new View.OnClickListener() {

                  @Override
                  public void onClick(View view) {
                      File imgFile = new  File(context.getExternalFilesDir(null).getAbsolutePath()+"/Chat/"+message.messageID+".jpeg");
                      Intent intent = new Intent(Intent.ACTION_VIEW);
                      intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                      Uri uri= FileProvider.getUriForFile(context,"com.corbel.esageneralassembly.fileprovider",imgFile);
                      intent.setDataAndType(uri, "image/*");
                      context.startActivity(intent);
                  }
              });

              if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
              {

                  File refThumb= new File(context.getExternalFilesDir(null).getAbsolutePath()+"/Chat/.thumbnails/"+message.messageID+".jpeg");
                  File refOrig = new  File(context.getExternalFilesDir(null).getAbsolutePath()+"/Chat/"+message.messageID+".jpeg");

                  if (refOrig.exists()){
                      try {

                          // Unlike the right side, the left side shows the thumbnail with no size
                          // check.
                          if (refThumb.exists())
                          {
                              try {
                                  FileInputStream stream = new FileInputStream(refThumb);
                                  Bitmap imageValue = BitmapFactory.decodeStream(stream);
                                  stream.close();
                                  holder.imgl.setImageBitmap(imageValue);
                              } catch (Exception e) {
                                  e.printStackTrace();
                              }
                          }
                          else
                          {
                              FileInputStream stream = new FileInputStream(refOrig);
                              Bitmap scaleThumbVal = BitmapFactory.decodeStream(stream);

                              if (scaleThumbVal != null){

                                  // Same 240x240 thumbnail path as the right side: the full decode
                                  // is shown now and the saved thumbnail on later binds.
                                  Bitmap resized = Bitmap.createScaledBitmap(scaleThumbVal, 240, 240, true);

                                  holder.imgl.setImageBitmap(scaleThumbVal);

                                  saveImage(2,resized,message.messageID);
                                  stream.close();
                              }

                          }

                      } catch (IOException e) {
                          e.printStackTrace();
                      }

                  }else{
                      Glide.with(context).load(message.content).into(holder.imgl);
                      new DownloadImage().execute(message.content,message.messageID);
                  }

              }
          }
          // The left timestamp is set for every left message, text or image.
          holder.tvtsleft.setText(getDate(message.timestamp));
      }

  }
    /**
     * Decodes the full cached image for a message id; returns null when the file is missing,
     * cannot be decoded, or reading fails.
     */
    private Bitmap getBitmapfor(String messageid){

        Bitmap imagevalue = null;

        try {
            File imgref = new  File(context.getExternalFilesDir(null).getAbsolutePath()+"/Chat/"+messageid+".jpeg");


            if (imgref.exists()){
                    FileInputStream streamOrig = new FileInputStream(imgref);
                    imagevalue = BitmapFactory.decodeStream(streamOrig);

                if(imagevalue != null){
                    streamOrig.close();
                }

            }

        } catch (IOException e) {
            Log.e("12a",e.toString());
        }

        return imagevalue;

        }

    private void Viewimagefull(ImageView bmp){




    }


    @Override
    public int getItemCount() {
        return messageList.size();
    }

    @SuppressLint("SimpleDateFormat")
    private String getDate(Double stamp){
        try{
            DateFormat sdf = new SimpleDateFormat("MM/dd hh:mm a");
            Date netDate = (new Date(stamp.longValue()));
            return sdf.format(netDate);
        }
        catch(Exception ex){
            return "xx";
        }
    }

    /**
     * Type 1 writes the full image at JPEG quality 100, type 2 writes the given bitmap as the
     * thumbnail at quality 20, and any other type writes both from the same bitmap. A null bitmap,
     * as from a failed download, makes compress throw; the catch below logs it and
     * notifyDataSetChanged is skipped.
     */
    public void saveImage(int type,Bitmap bitmap,String messageId){

        try {
            File corbelDir = new  File(context.getExternalFilesDir(null).getAbsolutePath()+"/Chat/");
            File corbelDir_thumb = new  File(context.getExternalFilesDir(null).getAbsolutePath()+"/Chat/.thumbnails/");

            // Both directories are created up front so every branch below can open its output file
            // directly.
            if (!corbelDir.exists()){
                corbelDir.mkdirs();
            }
            if (!corbelDir_thumb.exists()){
                corbelDir_thumb.mkdirs();
            }

            // Stops before writing when the message id would place a file outside its directory,
            // e.g. an id of "../x" resolves to a file beside Chat/ and not inside it, so nothing
            // is written and no rebind happens.
            if (!isWithin(corbelDir, new File(corbelDir, messageId + ".jpeg"))
                    || !isWithin(corbelDir_thumb, new File(corbelDir_thumb, messageId + ".jpeg"))) {
                Log.e("saveImage", "Invalid image name");
                return;
            }

            if (type==1){
                FileOutputStream stream = new FileOutputStream(new File(context.getExternalFilesDir(null).getAbsolutePath()+"/Chat/"+messageId+".jpeg"));
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                stream.flush();
                stream.close();
            }
            else if (type==2){

                FileOutputStream stream = new FileOutputStream(new File(context.getExternalFilesDir(null).getAbsolutePath()+"/Chat/.thumbnails/"+messageId+".jpeg"));

                bitmap.compress(Bitmap.CompressFormat.JPEG, 20, stream);
                Bitmap.createScaledBitmap(bitmap, 240, 240, true);

                stream.flush();
                stream.close();
            }
            else
            {

                String imgname=  messageId+".jpeg";


                // write to a temporary ".part" file unless the image already exists, then rename it into place
                File ref = new  File(context.getExternalFilesDir(null).getAbsolutePath()+"/Chat/"+imgname);
                if (!ref.exists()) {
                    ref = new File(context.getExternalFilesDir(null).getAbsolutePath()+"/Chat/"+imgname+".part");
                }

                // When the final file already exists, ref names it and the write goes straight
                // over it.
                FileOutputStream stream = new FileOutputStream(ref);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                stream.flush();
                stream.close();

                FileOutputStream stream2 = new FileOutputStream(new File(context.getExternalFilesDir(null).getAbsolutePath()+"/Chat/.thumbnails/"+messageId+".jpeg"));

                bitmap.compress(Bitmap.CompressFormat.JPEG, 20, stream2);
                Bitmap.createScaledBitmap(bitmap, 240, 240, true);

                stream2.flush();
                stream2.close();

                // Renaming only after both writes means the final full-image name shows up once
                // the data is written, which is the file the binder checks to choose the local
                // path.
                ref.renameTo(new File(context.getExternalFilesDir(null).getAbsolutePath()+"/Chat/"+imgname));

            }

            // Reached only after a successful write; every row rebinds and picks up the new files
            // from disk.
            notifyDataSetChanged();

        } catch (Exception e) {

            Log.e("saveImage", "Exception 2, Something went wrong!");
            e.printStackTrace();
        }
    }

    /**
     * Canonical paths resolve ".." and symbolic links before comparing, and the trailing separator
     * stops a sibling such as "Chat2" from matching a base of "Chat".
     */
    private static boolean isWithin(File dir, File file) throws IOException {
        String base = dir.getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(base);
    }

    /**
     * The download runs on a background thread, and onPostExecute saves the result on the main
     * thread, where saveImage can call notifyDataSetChanged; one instance serves one download.
     */
    private class DownloadImage extends AsyncTask<String, Void, Bitmap> {
        private String TAG = "DownloadImage";
        String imgname=null;

        /**
         * Returns null when opening, reading or decoding the URL fails, after logging the error.
         */
        private Bitmap downloadImageBitmap(String sUrl) {
            Bitmap bitmap = null;

            try {
                Log.e("url",sUrl);

                InputStream inputStream = new URL(sUrl).openStream();   // Download Image from URL
                bitmap = BitmapFactory.decodeStream(inputStream);       // Decode Bitmap

                inputStream.close();
            } catch (Exception e) {
                Log.e(TAG, "Exception 1, Something went wrong!");
                e.printStackTrace();
            }

            return bitmap;
        }

        @Override
        protected Bitmap doInBackground(String... urls) {
            // The message id is kept in a field because onPostExecute receives only the bitmap.
            imgname = urls[1];
            return downloadImageBitmap(urls[0]);
        }

        @Override
        protected void onPostExecute(Bitmap result) {

            // Type 3 writes both the full image and the thumbnail; a null result is handled by
            // saveImage's catch.
            saveImage(3,result,imgname);


        }
    }


}
