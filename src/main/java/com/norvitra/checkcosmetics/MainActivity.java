/*
 * Runs the main screen, where the user picks a brand, enters a batch code and gets the product's
 * details from a remote site. On creation it starts a background rebuild of the local database
 * when checkUpdate asks for one, and it loads a banner ad. Tapping the brand card lists every row
 * of the data table; picking a row stores its _id and source_id in brandId and source. The check
 * button then runs LoadData, which builds a URL from source, parses the reply with jsoup and shows
 * the formatted result in a dialog.
 */
package com.norvitra.checkcosmetics;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.IOException;
import java.net.URLEncoder;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class MainActivity extends AppCompatActivity{
    /**
     * Static, so the time of the last back press is shared by every instance. Its starting value
     * of 0 means the first press always shows the toast.
     */
    private static long backPressed;
    /**
     * Both stay empty until a row is picked in the brand dialog; an empty brandId blocks the check
     * button, and source selects the remote site.
     */
    private String brandId = "", source = "";
    private TextView tvBrand;
    private CardView cvBrand;
    private Button btnCheck;
    private WebView wvInfo;
    private EditText etBatchCode;
    private BrandListCursorAdapter brandAdapter;
    private DatabaseAdapter dbAdapter;
    /**
     * Shared by both background tasks: each creates its own progress dialog in onPreExecute and
     * dismisses it in onPostExecute.
     */
    private ProgressDialog loadDialog;
    private AdView mAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_main);
        super.onCreate(savedInstanceState);

        dbAdapter = new DatabaseAdapter(getApplicationContext());
        // The rebuild runs asynchronously while onCreate continues wiring views; its
        // non-cancelable progress dialog covers the screen until createDatabase finishes.
        if(dbAdapter.checkUpdate()){
            new UpdateDatabase().execute();
        }

        mAdView = findViewById(R.id.adview1);

        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        mAdView.setAdListener(new AdListener() {
            public void onAdLoaded() {
                super.onAdLoaded();
                mAdView.setVisibility(View.VISIBLE);
            }

            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                mAdView.setVisibility(View.GONE);
            }
        });

        tvBrand = findViewById(R.id.tv_brand);
        cvBrand = findViewById(R.id.card_view_1);
        wvInfo = findViewById(R.id.wv_info);
        btnCheck = findViewById(R.id.btn_check);
        etBatchCode = findViewById(R.id.et_batch_code);


        btnCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order, brand first and then batch code, so only one toast appears
                // per tap; a code made only of spaces counts as empty.
                if (brandId == "") {
                    Toast.makeText(getBaseContext(), "Please select a Brand!", Toast.LENGTH_LONG).show();
                } else if (etBatchCode.getText().toString().trim().length() == 0) {
                    Toast.makeText(getBaseContext(), "Please enter Batch code!", Toast.LENGTH_LONG).show();
                } else {
                    // params[0] is the brand id and params[1] is the trimmed code, so "  AB12 " is
                    // sent as "AB12".
                    new LoadData().execute(brandId, etBatchCode.getText().toString().trim());
                }
            }
        });

        cvBrand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap runs a new full query and builds a new dialog around the returned
                // cursor.
                final Dialog dialog = dialogSelect(dbAdapter.getData());
                dialog.show();
            }
        });
    }

    public Dialog dialogResult(String result) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_result,null);
        TextView tvResult = dialogView.findViewById(R.id.tv_dialog_result_result);

        // The string is rendered as HTML so the p and strong markup built by LoadData shows as
        // formatting.
        tvResult.setText(Html.fromHtml(result));

        builder.setView(dialogView);
        return builder.create();
    }
    public Dialog dialogSelect(final Cursor cursor) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_brand, null);
        ListView lvBrand = dialogView.findViewById(R.id.lv_brand);
        // The previous tap's adapter closes its cursor. The new one starts with no cursor,
        // and changeCursor below supplies one.
        if (brandAdapter != null) {
            brandAdapter.changeCursor(null);
        }
        brandAdapter = new BrandListCursorAdapter(getBaseContext(), null, 0);
        lvBrand.setAdapter(brandAdapter);

        brandAdapter.changeCursor(cursor);

        builder.setView(dialogView);
        final Dialog dialog = builder.create();
        lvBrand.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter moves this same cursor while binding rows, so it is repositioned to
                // the clicked row before any column is read.
                cursor.moveToPosition(position);
                tvBrand.setText(cursor.getString(cursor.getColumnIndex(DatabaseTable.DATA_NAME)));
                // An underscore-free description splits into one piece and hides the info view.
                // Otherwise the second piece names an asset page: "x_brand" loads brand.html, and
                // any pieces after the second are ignored. A trailing underscore, as in "abc_",
                // drops the empty tail and also gives one piece.
                String[] infoArr = cursor.getString(cursor.getColumnIndex(DatabaseTable.DATA_DESCRIPTION)).split("_");
                if (infoArr.length == 1) {
                    // Loading a blank page first clears the previous brand's page so it does not
                    // reappear when the view is shown again.
                    wvInfo.loadUrl("about:blank");
                    wvInfo.setVisibility(View.GONE);
                } else {
                    wvInfo.loadUrl("file:///android_asset/" + infoArr[1] + ".html");

                    if (wvInfo.getVisibility() == View.GONE) {
                        wvInfo.setVisibility(View.VISIBLE);
                    }
                }

                // The id and source are stored before the dialog is dismissed, so the check button
                // sees the new brand straight away.
                brandId = cursor.getString(cursor.getColumnIndex(DatabaseTable.DATA_ID));
                source = cursor.getString(cursor.getColumnIndex(DatabaseTable.DATA_SOURCE_ID));

                dialog.dismiss();

            }
        });

        return dialog;
    }

    /**
     * Rebuilds the database off the UI thread behind a non-cancelable progress dialog, which is
     * dismissed once createDatabase returns.
     */
    private class UpdateDatabase extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadDialog = new ProgressDialog(MainActivity.this);
            loadDialog.setMessage(getResources().getString(R.string.update));
            loadDialog.setCancelable(false);
            loadDialog.show();
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }

        @Override
        protected Void doInBackground(Void... params) {
            dbAdapter.createDatabase();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            loadDialog.dismiss();
        }
    }

    /**
     * Takes the brand id and batch code, fetches and parses the remote page on a background
     * thread, and returns an HTML string for dialogResult.
     */
    private class LoadData extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadDialog = new ProgressDialog(MainActivity.this);
            loadDialog.setMessage("Checking...");
            loadDialog.setCancelable(false);
            loadDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            StringBuilder url = new StringBuilder();
            StringBuilder result = new StringBuilder();
            int elementNumber = 1;
            // Only the sources "cf" and "cw" are handled; any other value, including an empty one,
            // skips both requests and falls through to the fallback message.
            if (source.equals("cf")) {
                try {
                    // Only the batch code is URL-encoded as UTF-8; the brand id is appended
                    // exactly as stored in the table.
                    url.append("http://www.checkfresh.com/ajax.php?a=SwWaznosc&szablon=" + params[0] + "&batch=" + URLEncoder.encode(params[1], "UTF-8"));
                    Document doc = Jsoup.connect(url.toString()).get();
                    Elements cells = doc.select("td");
                    for (Element cell : cells) {
                        // Table cells alternate between label and value: odd-numbered cells become
                        // paragraphs ending in a colon and even-numbered cells are bolded. For
                        // example, cells "Status", "OK" give "<p>Status:</p><strong>OK</strong>".
                        if (elementNumber % 2 != 0) {
                            result.append("<p>" + cell.text() + ":</p>");
                        } else {
                            result.append("<strong>" + cell.text() + "</strong>");
                        }
                        elementNumber += 1;
                    }
                } catch (IOException e) {
                    // A failed request is only logged; anything appended before the failure is
                    // kept, and if nothing was appended the fallback message is returned below.
                    e.printStackTrace();
                }
            } else if (source.equals("cw")) {
                try {
                    url.append("http://cosmeticswizard.net/cosm2/redirect_brand.php?select_field=" + params[0] + "&product_id=" + URLEncoder.encode(params[1], "UTF-8"));
                    Document doc = Jsoup.connect(url.toString()).get();
                    Elements paragraphs = doc.select("p");
                    for (Element paragraph : paragraphs) {
                        // Here only the first paragraph is kept plain and every later paragraph is
                        // bolded.
                        if (elementNumber == 1) {
                            result.append("<p>" + paragraph.text() + "</p>");
                        } else {
                            result.append("<strong>" + paragraph.text() + "</strong>");
                        }
                        elementNumber += 1;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // No matching elements, a failed request or an unhandled source all end here, so the
            // result dialog always has text.
            if (result.length() == 0) {
                return "Can't receive data. Please check again.";
            }
            return result.toString();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The progress dialog is dismissed before the result dialog is built and shown.
            loadDialog.dismiss();
            final Dialog dialog = dialogResult(result);
            dialog.show();
        }
    }

    @Override
    public void onBackPressed() {

        // A second press within 2000 ms of the previous one exits; otherwise a toast is shown. The
        // time is updated on every press, so presses at 0 and 1500 ms exit, while presses at 0 and
        // 2500 ms show the toast twice.
        if (backPressed + 2000 > System.currentTimeMillis()) {
            super.onBackPressed();
        } else {
            Toast.makeText(getBaseContext(), getResources().getString(R.string.back_to_exit), Toast.LENGTH_SHORT).show();
        }
        backPressed = System.currentTimeMillis();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        // Returning true makes the inflated menu appear.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        // The help item opens HelpActivity and consumes the event; every other item goes to the
        // superclass, whose result is returned.
        if (item.getItemId() == R.id.action_help) {
            Intent intent = new Intent(MainActivity.this, HelpActivity.class);
            startActivity(intent);
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }
}
