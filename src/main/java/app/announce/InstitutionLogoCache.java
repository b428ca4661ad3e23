package app.announce;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.ImageView;

import com.renveno.roboticbell.R;
import com.renveno.roboticbell.BoardSerialHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Caches the institution logo in private storage for offline display.
 *
 * The cached file is keyed by the institution code.  If the server has no
 * logo for the code, the cached one is dropped too.
 */
public abstract class InstitutionLogoCache
{
  public static String logoBaseUrl = BoardSerialHelper.baseUrl + "admin/logos/";

  /**
   * Sets the cached institution logo on the given image view, or the default
   * institution icon if no cached logo is available yet.
   */
  public static void showCachedLogo( final Context context, final ImageView image )
  {
    if ( image == null )
    {
      return;
    }

    try
    {
      File logoFile = logoFile( context );
      if ( logoFile.exists() )
      {
        Bitmap logo = BitmapFactory.decodeFile( logoFile.getAbsolutePath() );
        // decodeFile returns null for unreadable data, which falls through to the default icon.
        if ( logo != null )
        {
          image.setImageBitmap( logo );
          return;
        }
      }
    }//try
    catch ( Exception e )
    {
      // Errors are only logged; the default icon is shown instead.
      Log.d( "InstitutionLogo", String.valueOf( e.getMessage() ) );
    }

    // Nothing cached (yet) for this institution - show the default icon
    image.setImageResource( R.drawable.ic_institution_default );
  }

  public static File logoFile( Context context )
  {
    return( new File( context.getFilesDir(), fileNameFor( BoardSerialHelper.institutionCode ) ) );
  }

  private static String fileNameFor( final String institutionCode )
  {
    return( "instlogo_" + institutionCode + ".png" );
  }

  /**
   * Fetches admin/logos/<institutionCode>.png and saves it locally.
   * Blocking - call from a background thread, never the UI thread.
   *
   * A 404 or 403 response deletes any previously cached logo, so the
   * default icon is shown afterwards.
   */
  public static void downloadLogo( final Context context, final String institutionCode )
  {
    // A null or blank code leaves any cached logo untouched.
    if ( institutionCode == null || institutionCode.trim().isEmpty() )
    {
      Log.d( "InstitutionLogo", "no institution code - skipping logo download" );
      return;
    }
    // The trimmed code builds both the URL and the file name, so they match.
    final String code = institutionCode.trim();

    HttpURLConnection connection = null;
    try
    {
      URL url = new URL( logoBaseUrl + code + ".png" );
      connection = ( HttpURLConnection ) url.openConnection();
      connection.setConnectTimeout( 15000 );
      connection.setReadTimeout( 20000 );
      connection.setRequestMethod( "GET" );

      final int status = connection.getResponseCode();
      // Only these two statuses drop the cache; any other non-200 status keeps the existing logo.
      if ( status == 404 || status == 403 )
      {
        // Nothing to cache for this code - drop any old logo so the
        // default icon is shown.
        File cachedFile = new File( context.getFilesDir(), fileNameFor( code ) );
        if ( cachedFile.exists() && !cachedFile.delete() )
        {
          Log.d( "InstitutionLogo", "could not delete stale logo" );
        }
        return;
      }
      if ( status != HttpURLConnection.HTTP_OK )
      {
        Log.d( "InstitutionLogo", "unexpected status " + status + " for " + url );
        return;
      }

      // Download into a ".part" file so a failed or oversized download never overwrites the cached
      // logo; only a file that decodes replaces it.
      File tempFile = new File( context.getFilesDir(), fileNameFor( code ) + ".part" );
      int total = 0;
      try ( InputStream input = connection.getInputStream();
            FileOutputStream output = new FileOutputStream( tempFile ) )
      {
        byte[] buffer = new byte[ 8192 ];
        int read;
        while ( ( read = input.read( buffer ) ) != -1 )
        {
          total += read;
          // Cap is 3 * 1024 * 1024 = 3,145,728 bytes. Breaking here leaves total above the cap, so
          // the partial file is deleted below instead of cached.
          if ( total > 3 * 1024 * 1024 )
          {
            Log.d( "InstitutionLogo", "logo too large, ignoring" );
            break;
          }
          output.write( buffer, 0, read );
        }
      }

      // Only keep the file if it decodes to a real image
      if ( total > 0 && total <= 3 * 1024 * 1024 &&
           BitmapFactory.decodeFile( tempFile.getAbsolutePath() ) != null )
      {
        File cachedFile = new File( context.getFilesDir(), fileNameFor( code ) );
        // The old logo is deleted before the rename, so if the rename then fails no logo is cached
        // and the default icon is shown.
        if ( cachedFile.exists() && !cachedFile.delete() )
        {
          Log.d( "InstitutionLogo", "could not replace cached logo" );
        }
        if ( !tempFile.renameTo( cachedFile ) )
        {
          Log.d( "InstitutionLogo", "could not rename logo into place" );
        }
        else
        {
          Log.d( "InstitutionLogo", "cached logo for " + code + " (" + total + " bytes)" );
        }
      }
      else if ( tempFile.exists() && !tempFile.delete() )
      {
        Log.d( "InstitutionLogo", "could not delete partial logo" );
      }
    }//try
    catch ( Exception e )
    {
      Log.d( "InstitutionLogo", String.valueOf( e.getMessage() ) );
    }
    finally
    {
      // Runs on every path, including the early returns above.
      if ( connection != null )
      {
        connection.disconnect();
      }
    }
  }
}
