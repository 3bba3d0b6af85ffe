/*
 * Robolectric tests that open the dashboard, wait for its product list and click the action
 * buttons on one product card. They then check what the app did: which intents it started
 * (gallery, text and image shares, calls, chats), which runtime permissions it requested, which
 * toasts it showed and which image files it wrote to external storage. Each test must call
 * openCard first, because it sets the shared dashboard field that assertOnlyPermissionRequested
 * and waitForShare read. Robolectric's getNextStartedActivity hands out started intents one at a
 * time in order, so each read consumes one and the assertions follow the order of the clicks.
 */
package com.zalvaren.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zalvaren.ActivityTestBase;
import com.zalvaren.R;
import com.zalvaren.modal.ProductList;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class ProductCardActionsTest extends ActivityTestBase {

    /**
     * Set by openCard and null until then, so the helpers below that read it depend on openCard
     * having run.
     */
    DashboardActivity dashboard;

    /**
     * Opens a fresh dashboard, waits until its RecyclerView is filled, then returns the card view
     * at the given adapter position, whose buttons the tests click.
     */
    View openCard(int position) throws Exception {
        dashboard = DashboardActivityTest.open();
        RecyclerView list = DashboardActivityTest.waitForList(dashboard, 10);
        return card(list, position);
    }

    File appFolder() {
        // The folder the image share actions save into; tests pre-fill it and read back what was
        // written.
        return new File(Environment.getExternalStorageDirectory(), "WholesalePortal");
    }

    /**
     * Reads a saved JPEG from the app folder and returns the colour of its pixel at (32, 32).
     * BitmapFactory returns null for bytes it can't decode, so such a file fails here with a
     * NullPointerException.
     */
    int pixel(String name) throws Exception {
        byte[] jpeg = Files.readAllBytes(new File(appFolder(), name).toPath());
        return BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length).getPixel(32, 32);
    }

    /**
     * The permission request is the only screen started.
     */
    void assertOnlyPermissionRequested() {
        // Robolectric records requestPermissions as a started activity with this action. The
        // request must therefore be the first intent, and a null second read proves nothing else,
        // such as a call or a share, was started.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(dashboard).getNextStartedActivity().getAction());
        assertNull(shadowOf(dashboard).getNextStartedActivity());
    }

    /**
     * Grants both storage permissions on the shadow application, so the image share skips its
     * permission request and goes straight to saving.
     */
    static void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /**
     * The image share saves its files before it starts its intent, so this polls until an intent
     * appears instead of reading once.
     */
    Intent waitForShare() throws Exception {
        final ShadowActivity shadow = shadowOf(dashboard);
        final Intent[] started = new Intent[1];
        // A one-slot array holds the result because the lambda can't assign a local variable.
        waitFor(() -> (started[0] = shadow.getNextStartedActivity()) != null);
        return started[0];
    }

    @Test
    public void thumbnailsOpenGallery() throws Exception {
        // The product at position 4 has six images, and four of them have thumbnails.
        View card = openCard(4);
        int[] thumbnails = {R.id.iv_1, R.id.iv_2, R.id.iv_3, R.id.iv_4};
        Intent intent = null;
        for (int i = 0; i < thumbnails.length; i++) {
            // Thumbnail i opens the gallery at position i with all six images, so after the loop,
            // intent holds the one from the fourth thumbnail.
            card.findViewById(thumbnails[i]).performClick();
            intent = shadowOf(dashboard).getNextStartedActivity();
            assertEquals(GalleryActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(i, intent.getIntExtra("position", -1));
            assertEquals(6, ((List<ProductList.Product_image>) intent.getSerializableExtra("imagelist")).size());
        }
        // Built from that last intent, the gallery starts on page 3 and can still page to the last
        // image, at index 5.
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, intent).setup().get();
        ViewPager pager = gallery.findViewById(R.id.pager);
        assertEquals(6, pager.getAdapter().getCount());
        assertEquals(3, pager.getCurrentItem());
        pager.setCurrentItem(5);
        assertEquals(5, pager.getCurrentItem());
    }

    @Test
    public void shareTextToWhatsappAndBusiness() throws Exception {
        View card = openCard(0);
        // Sharing text to com.whatsapp sends the product name on one line, then the sizes and the
        // price separated by a tab, as in the expected string.
        card.findViewById(R.id.iv_tw).performClick();
        Intent intent = shadowOf(dashboard).getNextStartedActivity();
        assertEquals("com.whatsapp", intent.getPackage());
        assertEquals(Intent.ACTION_SEND, intent.getAction());
        assertEquals("text/plain", intent.getType());
        assertEquals("Red Cotton Kurti\nSizes: M, L, XL\tPrice: 450", intent.getStringExtra(Intent.EXTRA_TEXT));
        // The business button sends the same share to com.whatsapp.w4b.
        card.findViewById(R.id.iv_btw).performClick();
        assertEquals("com.whatsapp.w4b", shadowOf(dashboard).getNextStartedActivity().getPackage());

        // With checkActivities on, Robolectric throws ActivityNotFoundException for any intent no
        // installed app resolves. Neither package is installed here, so each button must fall back
        // to its own toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        card.findViewById(R.id.iv_tw).performClick();
        assertEquals("Please install Whatsapp", ShadowToast.getTextOfLatestToast());
        card.findViewById(R.id.iv_btw).performClick();
        assertEquals("Please install Whatsapp Business", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareImagesAsksStoragePermission() throws Exception {
        View card = openCard(0);
        // Without storage permission, the image share asks for both storage permissions under
        // request code 123 instead of saving.
        card.findViewById(R.id.iv_iw).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(dashboard).getLastRequestedPermission();
        assertEquals(123, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, request.requestedPermissions);
        // Delivers the denial directly, as the system would after the dialog; the toast text keeps
        // its leading space.
        dashboard.onRequestPermissionsResult(123, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals(" Permission denied.", ShadowToast.getTextOfLatestToast());
        // A denial must not go on to start the share.
        assertOnlyPermissionRequested();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void shareImagesSavesEachImageUnderItsOwnName() throws Exception {
        grantStorage();
        appFolder().mkdirs();
        // A file already exists under the first image's name; the later assertion on its contents
        // shows the share leaves it alone.
        File saved = new File(appFolder(), "p103_1.jpg");
        Files.write(saved.toPath(), "saved before".getBytes("UTF-8"));
        // The product at position 2 has three images.
        View card = openCard(2);
        card.findViewById(R.id.iv_iw).performClick();
        Intent intent = waitForShare();
        assertEquals("com.whatsapp", intent.getPackage());
        assertEquals(Intent.ACTION_SEND_MULTIPLE, intent.getAction());
        List<Uri> uris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(3, uris.size());
        // Each image is shared through the app's FileProvider under the external root, so the URI
        // path mirrors the file's place in the app folder.
        assertEquals("content://com.zalvaren.fileprovider/external/WholesalePortal/p103_3.jpg", uris.get(2).toString());
        // Without this read grant, the receiving app could not open the content URIs.
        assertTrue((intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // The bytes read through the content resolver must match the file on disk, which shows the
        // URI points at the saved file.
        assertArrayEquals(Files.readAllBytes(new File(appFolder(), "p103_3.jpg").toPath()), dashboard.getContentResolver().openInputStream(uris.get(2)).readAllBytes());
        assertEquals("saved before", new String(Files.readAllBytes(saved.toPath()), "UTF-8"));
        // p103_2.jpg must read mostly green and p103_3.jpg mostly blue, which shows each file
        // holds a different image rather than one image written under several names. The wide
        // bounds leave room for JPEG loss.
        int green = pixel("p103_2.jpg");
        assertTrue(Color.green(green) > 200 && Color.red(green) < 50 && Color.blue(green) < 50);
        int blue = pixel("p103_3.jpg");
        assertTrue(Color.blue(blue) > 200 && Color.red(blue) < 50 && Color.green(blue) < 50);
    }

    @Test
    public void shareImagesRefusesNameOutsideFolder() throws Exception {
        grantStorage();
        // Sharing card 9 must save its single image inside the app folder as p110_1.jpg and must
        // leave no escape.jpg in the folder's parent.
        View card = openCard(9);
        // This button shares the images to com.whatsapp.w4b instead of com.whatsapp.
        card.findViewById(R.id.iv_biw).performClick();
        Intent intent = waitForShare();
        assertEquals("com.whatsapp.w4b", intent.getPackage());
        List<Uri> uris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(1, uris.size());
        assertEquals("content://com.zalvaren.fileprovider/external/WholesalePortal/p110_1.jpg", uris.get(0).toString());
        assertTrue(new File(appFolder(), "p110_1.jpg").isFile());
        assertFalse(new File(appFolder().getParentFile(), "escape.jpg").exists());
    }

    @Test
    public void callSellerAsksPermissionThenCalls() throws Exception {
        View card = openCard(0);
        // Without CALL_PHONE, the first click only requests that permission, with code 101.
        card.findViewById(R.id.iv_call).performClick();
        assertEquals(101, shadowOf(dashboard).getLastRequestedPermission().requestCode);
        assertOnlyPermissionRequested();

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        // Once the permission is granted, the same click places an ACTION_CALL to the seller's
        // number.
        card.findViewById(R.id.iv_call).performClick();
        Intent intent = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, intent.getAction());
        assertEquals("tel:9876543210", intent.getDataString());
    }

    @Test
    public void chatWithSeller() throws Exception {
        View card = openCard(0);
        card.findViewById(R.id.iv_seller_whatsapp).performClick();
        Intent intent = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("whatsapp://send?text=I am Intrested in 101 Product Collection&phone=+919876543210&abid=+919876543210", intent.getDataString());

        // With no app to resolve it, the chat falls back to a toast whose text, unlike the share
        // toasts, ends with a full stop.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        card.findViewById(R.id.iv_seller_whatsapp).performClick();
        assertEquals("Please install Whatsapp.", ShadowToast.getTextOfLatestToast());
    }
}
