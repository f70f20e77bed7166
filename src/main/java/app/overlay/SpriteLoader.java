/*
 * Loads a spawn's sprite into an ImageView in two steps that share one Ref.ObjectRef. The spawn
 * constructor gives mode 0, which builds an ordered list of candidate image URLs, downloads them
 * one at a time until a bitmap decodes, and posts a mode 1 SpriteLoader holding the result to
 * service.handler. Mode 1, from the other constructor, sets that bitmap on the view or, when none
 * was found, a built-in help icon with padding.
 */
package app.overlay;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.example.mza_pogo_feed.SpawnOverlayService;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.collections.ArraysKt;
import kotlin.collections.EmptyList;
import kotlin.jvm.internal.Ref;
import app.util.AppUtils;

public final class SpriteLoader implements Runnable {
    public final int mode;
    public final Object source;
    public final SpawnOverlayService service;
    public final ImageView imageView;

    public SpriteLoader(OverlaySpawn spawn, SpawnOverlayService service, ImageView imageView) {
        this.mode = 0;
        this.source = spawn;
        this.service = service;
        this.imageView = imageView;
    }

    public SpriteLoader(Ref.ObjectRef result, ImageView imageView, SpawnOverlayService service) {
        this.mode = 1;
        this.source = result;
        this.imageView = imageView;
        this.service = service;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0: {
                OverlaySpawn spawn = (OverlaySpawn) this.source;
                Ref.ObjectRef result = new Ref.ObjectRef();
                Number costumeId = spawn.costumeId;
                Number formId = spawn.formId;
                List urls;
                int pokemonId = spawn.pokemonId;
                // A pokemonId of zero or below gives no URLs, so nothing is fetched and mode 1
                // shows the help icon.
                if (pokemonId <= 0) {
                    urls = EmptyList.INSTANCE;
                } else {
                    // LinkedHashSet keeps insertion order and drops repeats, so the most specific
                    // icon name is tried first. For id 25, form 3 and costume 7 the order is
                    // 25_f3_c7.png, 25_c7_f3.png, 25_c7.png, 25_f3.png, 25.png.
                    LinkedHashSet names = new LinkedHashSet();
                    if (formId != null && costumeId != null) {
                        // The combined names append the Number objects through their toString,
                        // while the single-part names below use intValue.
                        names.add(pokemonId + "_f" + formId + "_c" + costumeId + ".png");
                        names.add(pokemonId + "_c" + costumeId + "_f" + formId + ".png");
                    }
                    if (costumeId != null) {
                        names.add(pokemonId + "_c" + costumeId.intValue() + ".png");
                    }
                    if (formId != null) {
                        names.add(pokemonId + "_f" + formId.intValue() + ".png");
                    }
                    names.add(pokemonId + ".png");
                    ArrayList iconUrls = new ArrayList(CollectionsKt.collectionSizeOrDefault(names, 10));
                    Iterator nameIterator = names.iterator();
                    while (nameIterator.hasNext()) {
                        iconUrls.add("https://raw.githubusercontent.com/WatWowMap/wwm-uicons/main/pokemon/"
                                + (String) nameIterator.next());
                    }
                    Collection spriteUrls = ArraysKt.asList(new String[]{
                        "https://raw.githubusercontent.com/PokeAPI/sprites/master/sprites/pokemon/other/official-artwork/" + pokemonId + ".png",
                        "https://raw.githubusercontent.com/PokeAPI/sprites/master/sprites/pokemon/" + pokemonId + ".png"
                    });
                    // Icon URLs come before the two sprite URLs, so the sprite sources are the
                    // last fallbacks, artwork before the plain sprite.
                    ArrayList allUrls = new ArrayList(spriteUrls.size() + iconUrls.size());
                    allUrls.addAll(iconUrls);
                    allUrls.addAll(spriteUrls);
                    urls = allUrls;
                }
                List url = urls;
                Iterator it = url.iterator();
                while (it.hasNext()) {
                    String address = (String) it.next();
                    Object bitmapObj = null;
                    try {
                        URLConnection conn = new URL(address).openConnection();
                        HttpURLConnection connection = (HttpURLConnection) conn;
                        // Each candidate gets its own 7000 ms connect and read timeouts, so
                        // failing URLs are waited on one after another.
                        connection.setConnectTimeout(7000);
                        connection.setReadTimeout(7000);
                        InputStream stream = connection.getInputStream();
                        Bitmap decoded;
                        try {
                            // decodeStream returns null for data it cannot decode, which, like an
                            // exception, moves on to the next URL.
                            decoded = BitmapFactory.decodeStream(stream);
                        } catch (Throwable th) {
                            AppUtils.closeFinally(stream, th);
                            throw th;
                        }
                        AppUtils.closeFinally(stream, null);
                        bitmapObj = decoded;
                    } catch (Throwable throwable) {
                        // A failed source leaves no bitmap; the next URL is tried
                        bitmapObj = null;
                    }
                    // result.element is overwritten each round, so after the loop it holds the
                    // first decoded bitmap, or null when every URL failed or the list was empty.
                    result.element = bitmapObj;
                    if (bitmapObj != null) {
                        break;
                    }
                }
                // The view is updated only through the handler, not from the thread doing the
                // downloads.
                service.handler.post(new SpriteLoader(result, imageView, service));
                return;
            }
            case 1: {
                Ref.ObjectRef result = (Ref.ObjectRef) this.source;
                Object bitmapObj = result.element;
                if (bitmapObj != null) {
                    imageView.setImageBitmap((Bitmap) bitmapObj);
                } else {
                    imageView.setImageResource(android.R.drawable.ic_menu_help);
                    // The padding is applied only for the fallback icon; a downloaded bitmap
                    // leaves the view's padding unchanged.
                    imageView.setPadding(service.dp(9), service.dp(9), service.dp(9), service.dp(9));
                }
                return;
            }
        }
    }
}
