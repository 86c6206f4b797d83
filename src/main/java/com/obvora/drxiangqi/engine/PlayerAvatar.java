package com.obvora.drxiangqi.engine;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.obvora.drxiangqi.GameActivity;
import com.obvora.drxiangqi.GameAssets;
import com.obvora.framework.gl.SpriteBatcher;
import com.obvora.framework.impl.GLGame;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.images.ImageManager;
import com.google.android.gms.games.Games;

/**
 * Keeps player stats and profile picture
 */
public class PlayerAvatar implements ImageManager.OnImageLoadedListener {
    // Fields
    public int rank;
    public int country;
    public int wins;
    public int losses;
    public int draws;
    private Bitmap avatarBitmap = null;
    public Uri iconUri = null;
    ResultCallback playerCallback = new PlayersLoadCallback(this);
    public int slot = -1;
    public String name = "";
    public String playerId = "";
    public int score = 0;
    public boolean loadPending = true;

    // Convert to circle bitmap
    public static Bitmap toCircle(Bitmap bitmap) {
        if (bitmap == null) {
            bitmap = null; // Nothing to convert
        } else {
            int bitmapWidth = bitmap.getWidth();
            int bitmapHeight = bitmap.getHeight();

            // Size (D) of the circle (the minimum of bitmapWidth and bitmapHeight)
            int minDimension = (bitmapHeight < bitmapWidth) ? bitmapHeight : bitmapWidth;

            // Return if circle diameter (D) too small
            if (minDimension < 16) {
                bitmap = null;
            } else {
                // Create a Paint object with anti-aliasing enabled
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

                // Create a new bitmap for the circular output
                Bitmap result = Bitmap.createBitmap(minDimension, minDimension, Bitmap.Config.ARGB_8888);

                // Define how the original bitmap will be tiled
                BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
                paint.setShader(shader);

                // Draw the circular bitmap
                Canvas canvas = new Canvas(result);
                canvas.drawCircle(minDimension * 0.5F, minDimension * 0.5F, minDimension * 0.5F, paint);

                if (result != null) {
                    // Recycle the original bitmap, since no longer needed
                    bitmap.recycle();
                    // Return the circular bitmap
                    bitmap = result;
                }
            }
        }

        return bitmap;
    }

    // Convert Drawable to Bitmap
    public static Bitmap toBitmap(Drawable drawable) {
        Bitmap bitmap;  // The resulting bitmap
        if (drawable == null) {
            bitmap = null; // Nothing to convert
        } else {
            if (drawable instanceof BitmapDrawable) {
                // A copy: toCircle recycles its input, and this bitmap belongs to the drawable
                bitmap = ((BitmapDrawable) drawable).getBitmap().copy(Bitmap.Config.ARGB_8888, false);
            } else {
                bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                        drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                drawable.draw(canvas);
            }
        }

        return bitmap;
    }

    // Attach to a slot in the avatar textures or find a free slot
    public void attach() {
        this.slot = -1;
        if (this.playerId != null) {
            for (int i = 0; i < GameAssets.avatarTextures.length; i++) {
                if (GameAssets.avatarTextures[i] != null && // The avatar texture slot must not be null
                        GameAssets.avatarTextures[i].playerId != null && // The playerId of the effect must not be null
                        this.playerId.equals(GameAssets.avatarTextures[i].playerId)) {
                    // Found the player id in the avatar texture slot
                    this.slot = i;
                    return;
                }
            }

            // This is a new avatar texture
            this.clearBitmap();

            // Find a free slot
            for (int i = 0; i < GameAssets.avatarTextures.length; i++) {
                if (GameAssets.avatarTextures[i] == null) {
                    // Found a free slot. Use it.
                    this.slot = i;
                    GameAssets.avatarTextures[this.slot] = new AvatarTexture(this.playerId);
                    if (this.iconUri != null) {
                        this.loadImage();
                        return;
                    }
                    if (this.loadPending && GameActivity.apiClient != null && this.playerCallback != null) {
                        Games.Players.loadPlayer(GameActivity.apiClient, this.playerId).setResultCallback(this.playerCallback);
                        return;
                    }
                    return;
                }
            }
        }
    }

    // Draw the player avatar
    public void draw(GLGame game, SpriteBatcher batch, float x, float y, float size) {
        // Only if slot index is valid
        if (this.slot >= 0 && this.slot < GameAssets.avatarTextures.length) {
            if ((GameAssets.avatarTextures[this.slot] != null)) { // Ensure effect is assigned
                if (GameAssets.avatarTextures[this.slot].loaded) {
                    if (GameAssets.avatarTextures[this.slot].bitmap != null) {
                        batch.beginBatch(GameAssets.avatarTextures[this.slot]);
                        batch.drawSprite(x, y, size, size, GameAssets.blankSprite);
                        batch.endBatch();
                    }
                } else {
                    GameAssets.avatarTextures[this.slot].loadTexture(game);
                }
            }
        }
    }

    // Set player data and (re)attach
    public void setPlayer(String playerName, String playerId) {
        this.loadPending = true;
        this.name = playerName;
        this.playerId = playerId;
        this.iconUri = null;
        this.attach();
    }

    // Set player data with icon and (re)attach
    public void setPlayerWithIcon(String playerName, String playerId, Uri uri) {
        this.loadPending = true;
        this.name = playerName;
        this.playerId = playerId;
        this.iconUri = uri;
        if (uri == null) {
            this.loadPending = false;
        }
        this.attach();
    }

    // Set player stats and icon, then attach
    public void setPlayerStats(String playerName, String playerId, String scoreTag,
                               long rawScore, int rank, Uri uri) {
        this.name = playerName;
        this.playerId = playerId;
        this.rank = rank;
        this.slot = -1;
        this.score = (int) rawScore;
        this.wins = 0;
        this.losses = 0;
        this.draws = 0;
        this.country = 0;
        if (scoreTag != null) {
            try {
                String[] stats = scoreTag.split("-");
                this.wins = Integer.parseInt(stats[0]);
                this.losses = Integer.parseInt(stats[1]);
                this.draws = Integer.parseInt(stats[2]);
                this.country = Integer.parseInt(stats[3]);
            } catch (Exception e) {
                // Malformed stats are ignored
            }
        }
        this.iconUri = uri;
        if (uri == null) {
            this.loadPending = false;
        }
        this.attach();
    }

    // Load the Image
    public void loadImage() {
        GameAssets.imageManager.loadImage(this, this.iconUri);
    }

    // Clear bitmap data
    public void clearBitmap(){
        this.avatarBitmap = null;
    }

    // Returns the player name
    public String getName() {
        return this.name;
    }

    // Called when the image is loaded
    @Override
    public void onImageLoaded(Uri uri, Drawable drawable, boolean isRequestedDrawable) {
        // Check if the slot is valid and has an avatar
        if (this.slot >= 0 && this.slot < GameAssets.avatarTextures.length &&
                GameAssets.avatarTextures[this.slot] != null) {

            // Load image as drawable
            if (drawable != null) {
                this.avatarBitmap = toCircle(toBitmap(drawable)); // Make rounded
                if (this.avatarBitmap != null &&
                        this.avatarBitmap.getWidth() >= 1 &&
                        this.avatarBitmap.getHeight() >= 1) {

                    // Pass bitmap to AvatarTexture
                    if (GameAssets.avatarTextures[this.slot] != null) {
                        GameAssets.avatarTextures[this.slot].setBitmap(this.avatarBitmap);
                    }
                }
            }
        }
    }
}
