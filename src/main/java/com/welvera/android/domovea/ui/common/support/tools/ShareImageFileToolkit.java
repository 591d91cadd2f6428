package com.welvera.android.domovea.ui.common.support.tools;

import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Toolkit um einen Intent zum Teilen von Bilddateien zu erzeugen.<br/>
 * Achtung, MediaStore.Images.Media.insertImage wird verwendet, um jede Bilddatei in das Archiv des Telefons einzufügen.<br/>
 * Es entsteht dabei ein neuer Bild-Eintrag im Archiv; die ursprüngliche Datei bleibt davon unberührt.
 * 
 */
public final class ShareImageFileToolkit
{

    /** Tag/logger. */
    private static final String TAG = ShareImageFileToolkit.class.getSimpleName();

    /**
     * Standard Konstructor. nicht Verwendet
     */
    private ShareImageFileToolkit()
    {
    }

    /**
     * Erzeugt einen Chooser-Intent, um mehrere Bilddateien zu teilen, mit den angegebenen Bilddateien und Bezeichnungen.
     * 
     * @param contentResolver Inhaltsauflöser (wird benutzt um die Bilddateien in das Android Archiv einzufügen)
     * @param intentTitle Chooser Bezeichnung
     * @param intentSubject Intent Subject
     * @param intentImages Intent Bilder
     * @return Der Chooser-Intent
     */
    public static Intent createShareImageFileIntent(final ContentResolver contentResolver, final String intentTitle, final String intentSubject, final List<Uri> intentImages)
    {
        final Intent shareIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        // Leserecht auf die URIs für die empfangende App
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        // betreffender

        shareIntent.putExtra(Intent.EXTRA_SUBJECT, intentSubject);

        // ZU VERTEILENDE BILDER: 1. kopiere das Bild in das Archiv des Telefons, 2.
        // übernimm die zurückgegebene URI
         
        final ArrayList<Uri> androidPhoneUri = new ArrayList<Uri>();
        // An empty list yields a chooser with an empty stream list, and a null list throws
        // NullPointerException.
        for (final Uri bitmapUri : intentImages)
        {
            try
            {
                // insertImage reads the file at the URI's path, so only file-path URIs work; each
                // call adds a new gallery entry.
                String phoneGalleryImagePath =  MediaStore.Images.Media.insertImage(contentResolver, bitmapUri.getPath(), null, null);
                androidPhoneUri.add(Uri.parse(phoneGalleryImagePath));
            }
            catch (final Exception ex)
            {
                // A failing image is logged and left out, and the remaining images are still
                // shared.
                Log.e(TAG, "can't share image : " + bitmapUri.toString(), ex);
            }
        }

        // aktionsanhängent hinzufügen
        shareIntent.setType("image/*");
        shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, androidPhoneUri);

        // The chooser wraps the send intent, which carries the subject, the streams and the read
        // grant.
        return Intent.createChooser(shareIntent, /* Chooser Bezeichnung*/ intentTitle);
    }
}
