/*
 * Shows the purchasable credit bags for the stored user and drives a multi-step purchase flow
 * through PurchaseTask requests and the billing helper. onCreateView reads the user and any
 * pending-purchase data from SharedPreferences and requests the bag list. onBolsasResult fills the
 * list and header, hands the server key to MainActivity and starts billing setup, whose inventory
 * query swaps server prices for store prices. Tapping a row's button sends a request whose payload
 * reply starts MainActivity.launchPurchase. A pending purchase flagged in preferences is verified,
 * then either credited and cleared or reported for manual handling.
 */
package app.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.fragment.app.Fragment;

import aplication.AnalyticsApplication;

import billing.BillingHelper;
import billing.BillingResult;
import billing.Inventory;

import models.Bag;

import com.lanvano.raiser.MainActivity;
import com.lanvano.raiser.R;

import helpers.IntParser;
import helpers.PurchaseTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the listener of every PurchaseTask it creates, so all server replies arrive
 * through the PurchaseCallback methods below.
 */
public class BagsFragment extends Fragment implements PurchaseTask.PurchaseCallback {

    public ArrayAdapter<Bag> bagAdapter;
    /**
     * The adapter is built over this same list, so rows appended in onBolsasResult appear once the
     * adapter is notified.
     */
    public List<Bag> bags = new ArrayList<Bag>();
    SharedPreferences prefs;
    protected MainActivity activity;
    MainActivity mainActivity;
    private View rootView;
    private View headerView;
    private RelativeLayout barLayout;
    private ListView bagList;
    /**
     * Set to true just before the bag request and passed into that PurchaseTask together with the
     * loading bar.
     */
    private boolean bagsRequested;
    private TextView headerTitle;
    private com.google.android.gms.analytics.Tracker analyticsTracker;
    /**
     * Filled in onBolsasResult in the same order as bags, then used as the SKU list for the
     * inventory query.
     */
    private String[] skus;
    /**
     * Null until the inventory query succeeds; while null, the adapter shows the price the server
     * sent.
     */
    private Inventory inventory;
    /**
     * Static and assigned in onAttach, so it holds the MainActivity the fragment was last attached
     * to and is used for dialogs, inflation and toasts.
     */
    private static Context appContext;

    private BillingHelper billingHelper;
    private String licenseKey = null;
    private String userId;
    /**
     * sku, orderId, payload and token are read from preferences in onCreateView and describe a
     * purchase still waiting for confirmation.
     */
    private String sku;
    private String orderId;
    private String payload;
    private String token;
    private String buySuccess;
    /**
     * Credit total read from the first bag row; onManualPaymentResult adds the purchased amount to
     * it.
     */
    private String credits;

    /**
     * Set after the bag JSON parses, so a recreated view of the same fragment instance does not
     * request the bags again.
     */
    private boolean bagsLoaded = false;

    /**
     * Sends a product-detail analytics hit for the chosen bag, then asks the server for that bag's
     * purchase data. analyticsTracker is assigned in onCreateView, so this only runs after the
     * view exists.
     */
    private void startPurchase(String id_bolsa, String creditos, String sku) {
        com.google.android.gms.analytics.ecommerce.Product product_action =
                new com.google.android.gms.analytics.ecommerce.Product()
                        .setId(sku)
                        .setName("Get " + creditos + " Credits")
                        .setCategory("Credits")
                        .setQuantity(1);

        com.google.android.gms.analytics.ecommerce.ProductAction action =
                new com.google.android.gms.analytics.ecommerce.ProductAction("detail");

        com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder builder = new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder()
                .addProduct(product_action)
                .setProductAction(action);

        analyticsTracker.setScreenName("product");
        analyticsTracker.send(builder.build());

        PurchaseTask purchaseTask = new PurchaseTask(appContext);
        purchaseTask.listener = this;
        // Passes "2" as the first argument, unlike the bag, verification and manual requests,
        // which pass "1", "3" and "4".
        purchaseTask.execute("2", userId, sku, id_bolsa);

    }

    /**
     * Informational dialog that cannot be cancelled by tapping outside; its only button just
     * dismisses it.
     */
    private void showManualBuyDialog() {

        String message = getString(R.string.resp_manual_buy_desc);

        AlertDialog.Builder builder = new AlertDialog.Builder(appContext);
        builder.setTitle(getString(R.string.resp_manual_buy_title));
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setPositiveButton(appContext.getString(R.string.ad_entiendo), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Nothing i just want dismiss
            }
        });

        builder.create();
        builder.show();

    }

    /*To initiate asynchronous retrieval of inventory*/
    BillingHelper.InventoryListener inventoryListener = new BillingHelper.InventoryListener() {
        @Override
        public void onInventoryQueryFinished(BillingResult result, Inventory inv) {
            // The query finishes asynchronously, so the fragment may already be detached and
            // getString would fail.
            if (!isAdded())
                return;

            // The loading bar is hidden only in the success branch, so after a failure it stays as
            // it is.
            if (result.isFailure()) {
                Toast.makeText(appContext, getString(R.string.puntos_e_payload), Toast.LENGTH_LONG).show();
            } else if (isAdded()) {

                // Storing the inventory and calling notifyDataSetChanged makes getView run again
                // and replace each button's text with the store price for its SKU.
                Log.d("Puntos", "deje inventario");
                //Consigo el inventario
                inventory = inv;

                //Notifico al usuario que muestre los datos
                bagAdapter.notifyDataSetChanged();

                //Esconde la barra de carga
                barLayout.setVisibility(View.GONE);

            }
        }
    };


    /*To start setup*/
    private void startBillingSetup(String licenseKey) {

        // The key arrives from the server in the bag list and is used as the public key the helper
        // verifies signatures with.
        this.licenseKey = licenseKey;
        String base64EncodedPublicKey = this.licenseKey;

        // Create the helper, passing it our context and the public key to verify signatures with
        billingHelper = new BillingHelper(getActivity(), base64EncodedPublicKey);

        // Start setup. This is asynchronous and the specified listener
        // will be called once setup completes.
        Log.d("BILL_Inventario", "Starting setup.");
        // Setup is asynchronous; the inventory query is chained inside this callback because it
        // can only run once setup has succeeded.
        billingHelper.startSetup(new BillingHelper.SetupListener() {
            @Override
            public void onSetupFinished(BillingResult result) {
                Log.d("BILL_Inventario", "Setup finished.");

                if (!result.isSuccess()) {
                    // Oh noes, there was a problem.
                    Log.d("BILL_Inventario", "Problem setting up in-app billing: " + result);
                    return;
                }

                // Stops if the helper field has been cleared before setup completed.
                if (billingHelper == null) return;

                // IAB is fully set up. Now, let's get an inventory of stuff we own.
                Log.d("BILL_Inventario", "Setup successful. Querying inventory-LATER.");

                // skus must already hold the SKUs from onBolsasResult, which is the only caller of
                // startBillingSetup.
                billingHelper.queryInventoryAsync(true, Arrays.asList(skus), inventoryListener);


            }
        });


    }

    //Envia al servidor el request para armar las bolsas
    private void loadBags() {


        //Envia al servidor el request para llenar los campos
        bagsRequested = true;

        String publicKey = appContext.getString(R.string.public_key);

        // This constructor also receives the loading bar and the request flag, unlike the other
        // requests in this class.
        PurchaseTask purchaseTask = new PurchaseTask(appContext, barLayout, bagsRequested);
        purchaseTask.listener = this;
        purchaseTask.execute("1", userId, publicKey);

    }

    //Envia una consulta pendiente para verificar el pago
    private void sendPendingPurchase() {

        String publicKey = appContext.getString(R.string.public_key);

        // A null orderId means preferences hold no stored purchase, so there is nothing to verify.
        if ((orderId != null) && isAdded()) {
            PurchaseTask purchaseTask = new PurchaseTask(appContext);
            purchaseTask.listener = this;
            purchaseTask.execute("3", sku, payload, orderId, userId, MainActivity.purchaseFlag, publicKey, token);
            // The flag is sent once and then reset to "0", so a later verification in the same
            // process does not send the previous value.
            MainActivity.purchaseFlag = "0";

        }

    }

    //Envia datos para hacer el agregado manual de creditos
    private void sendManualPurchase(String codigoPayload) {
        // codigoPayload is the unexpected verification reply passed in from onManualPaymentResult.
        Log.d("Puntos", "Envié estos datos: " + userId + " sku: " + sku + " payload: " + payload + "order_id: " + orderId + " token: " + token + "Codigo: " + codigoPayload);
        PurchaseTask purchaseTask = new PurchaseTask(appContext);
        purchaseTask.listener = this;
        purchaseTask.execute("4", userId, sku, payload, orderId, token, codigoPayload);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.lista_defoult, container, false);

        //Muestra el progreso mientras carga el contenido del listview
        barLayout = (RelativeLayout) rootView.findViewById(R.id.layoutbar);
        // The list uses a header and an empty view, both attached below.
        bagList = (ListView) rootView.findViewById(R.id.lista_estandar);

        //LLena el request
        prefs = appContext.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        // userId is sent with every request; a missing value is passed along as null.
        userId = prefs.getString("userid", null);
        sku = prefs.getString("sku", null);
        orderId = prefs.getString("orderid", null);
        payload = prefs.getString("payload", null);
        token = prefs.getString("token", null);
        // "1" here means a purchase must be verified once the bag list has loaded.
        buySuccess = prefs.getString("buy_sucess", null);

        Log.d("Puntos", "Token recibido: " + token + " BUY_SUCESS ACTUAL: " + buySuccess);
        //Genera el custom header que ira dentro de la lista con el texto separado
        LayoutInflater inflaterHeader = (LayoutInflater) appContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        headerView = inflaterHeader.inflate(R.layout.header_bolsa, null);
        // The header is added before setAdapter, which older ListView versions require; it also
        // moves row positions in the ListView up by one.
        bagList.addHeaderView(headerView);

        //Setea la vista a mostrar cuando se vacia la lista
        bagList.setEmptyView(rootView.findViewById(R.id.empty));
        //Texto del Header

        headerTitle = (TextView) headerView.findViewById(R.id.tv_hb_titulo);

        //Inicializa la referencia al Main Activity
        mainActivity = (MainActivity) getActivity();

        //Carga las bolsas
        if (!bagsLoaded) {
            // The reply arrives asynchronously and only appends to bags, so the adapter created
            // below is in place before any rows are added.
            loadBags();
        }
        //Genera los valores
        bagAdapter = new BagAdapter();
        bagList.setAdapter(bagAdapter);

        registerForContextMenu(bagList);

        //GOOGLE ANALYTICS
        // Get tracker.
        analyticsTracker = ((AnalyticsApplication) getActivity().getApplication()).getTracker();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        analyticsTracker.setScreenName("Image~Puntos");
        analyticsTracker.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());

        // Row taps do nothing; purchases start only from each row's buy button.
        bagList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> l, View v, int position, long id) {

            }
        });

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only the first attach to a MainActivity sets activity and appContext; later attaches
        // leave them unchanged.
        if (activity == null && context instanceof MainActivity) {
            activity = (MainActivity) context;
            appContext = context;
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // very important:
        Log.d("BILLING", "Destroying helper.");
        // Releases the billing helper that MainActivity holds, which is separate from the one this
        // fragment created in startBillingSetup.
        if (mainActivity != null && mainActivity.billingHelper != null) {
            try {
                mainActivity.billingHelper.dispose();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        mainActivity.billingHelper = null;

    }

    //Devuelve el payload y si esta correcto el pago procede a almancearlo
    @Override
    public void onPayloadResult(String result) {
        // A usable reply has the form "a-b". For "5-10", creditos becomes "5" and the local
        // credits becomes "10", which hides the field of the same name. Both are passed to
        // launchPurchase.
        if (result != null && !result.equalsIgnoreCase("0") && isAdded()) {
            String creditos = result.split("-")[0];
            String credits = result.split("-")[1];
            mainActivity.launchPurchase(creditos, credits);
        } else if (isAdded()) {
            Toast.makeText(appContext, getString(R.string.puntos_e_payload), Toast.LENGTH_LONG).show();
        }

    }

    //Devuelve todas las bolsas
    @Override
    public void onBolsasResult(String result) {
        //Bolsas recibidas de forma correcta del servidor
        if (!result.equalsIgnoreCase("0") && !result.equalsIgnoreCase("400") && isAdded()) {

            // Any reply other than "0" or "400" is parsed here; a JSON error is only printed and
            // leaves the list as far as it was filled.
            JSONObject jObj;
            try {
                jObj = new JSONObject(result);
                JSONArray jsonArray = jObj.optJSONArray("listar_bolsas");
                //Variable para llenar los SKUs que se piden
                int leng = jsonArray.length();
                // Set before the rows are parsed, so a row error partway through still prevents a
                // second request.
                bagsLoaded = true;
                this.skus = new String[leng];

                for (int i = 0; i < leng; i++) {
                    JSONObject jobject = jsonArray.getJSONObject(i);

                    String idBolsa = jobject.optString("ID_BOLSA");
                    String nombreBolsa = jobject.optString("NOMBRE_BOLSA");
                    String descripcionBolsa = jobject.optString("DESCRIPCION_BOLSA");
                    String precio = jobject.optString("PRECIO");
                    String creditos = jobject.optString("VALOR");
                    // Overwritten on every row, so the key from the last row is the one used for
                    // billing.
                    licenseKey = jobject.optString("LLAVE");
                    String sku = jobject.optString("SKU");
                    skus[i] = sku;
                    // Only the first row supplies the user's current credit total shown in the
                    // header and later used when a verified purchase is credited.
                    if (i == 0) {
                        credits = jobject.optString("CREDITOS");
                        String titleHeader1 = getString(R.string.hb_titulo1) + "<b> " + credits + " </b>" + getString(R.string.hb_titulo2);

                        headerTitle.setText(Html.fromHtml(titleHeader1));


                    }
                    bags.add(new Bag(idBolsa, nombreBolsa, descripcionBolsa, precio, creditos, sku));

                }

                if (isAdded()) {


                    //LLAVE ENTREGADA DESDE EL SERVIDOR
                    //Guarda la licencia en el MainActivity para que pueda procesarse el pago
                    mainActivity.setLicenseKey(licenseKey);
                    // Shows the loading bar until inventoryListener hides it after a successful
                    // query.
                    barLayout.setVisibility(View.VISIBLE);

                    //Tienen que llegar las skus al principio para que se habilite el comprar
                    //sino se puede iniciar sin cosultar inventario
                    startBillingSetup(licenseKey);


                }

                // The pending check runs only after skus and licenseKey are set, and the billing
                // setup it follows is not awaited.
                if (isAdded() && buySuccess != null && buySuccess.equalsIgnoreCase("1")) {
                    Log.d("Puntos", "Hay compra pendiente");
                    sendPendingPurchase();
                }


            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        //Bolsas con errores
        else if (isAdded()) {
            // Uses the attached activity; reached when the reply is "0" or "400".
            Toast.makeText(activity, getString(R.string.e_connection), Toast.LENGTH_LONG).show();
        }
    }

    //Respuesta a la verificación de la compra pendiente
    @Override
    public void onManualPaymentResult(String result) {

        Log.d("Puntos", "Resultado: " + result);

        // Only a "1" reply with a stored order counts as verified; any other reply while attached
        // is forwarded as a manual purchase.
        if ((orderId != null) && (result.equalsIgnoreCase("1")) && isAdded()) {

            // Adds the amount saved on the last buy click to the header total. For example, monto
            // "50" and credits "20" show 70.
            int creditosFinales = IntParser.parseIntOr(MainActivity.monto, 0)
                    + IntParser.parseIntOr(credits, 0);


            // Removes the same keys onCreateView reads, including the "buy_sucess" spelling, so
            // the purchase is not verified again on the next view.
            prefs.edit()
                    .remove("sku")
                    .remove("orderid")
                    .remove("payload")
                    .remove("token")
                    .remove("buy_sucess")
                    .apply();

            Toast.makeText(appContext, getString(R.string.puntos_respuesta_compra1), Toast.LENGTH_LONG).show();
            //Ya se agrego el pago exitosamente, se actualiza el valor actual de acumulado
            String titleHeader1 = getString(R.string.hb_titulo1) + "<b> " + creditosFinales + " </b>" + getString(R.string.creditos);
            headerTitle.setText(Html.fromHtml(titleHeader1));

        } else if (isAdded()) {
            Log.d("Puntos", "La compra no se realizó, se debe hacer manual, ya envié los datos");
            // The unexpected reply itself is sent as the code for manual handling.
            sendManualPurchase(result);
        }
    }

    //Milestone lanzado despues de guardar en el servidor que sera compra manual a menos que le aumenten los puntos
    @Override
    public void onPurchaseResult(String result) {

        // "200" means the manual request was accepted, so the stored purchase is cleared just as
        // in the verified case.
        if (result != null && result.equalsIgnoreCase("200")) {
            showManualBuyDialog();
            prefs.edit()
                    .remove("sku")
                    .remove("orderid")
                    .remove("payload")
                    .remove("token")
                    .remove("buy_sucess")
                    .apply();

        } else {
            //Si la respuesta no fue OK imprime este mensaje
            Log.d("Puntos", "respuestaCompraManual: " + result);

            // The stored keys stay in place, so the pending purchase is checked again the next
            // time the bag list loads.
            Toast.makeText(activity, getString(R.string.e_try_again), Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Caches the row's views in the row tag so recycled rows skip findViewById.
     */
    static class ViewHolder {
        Button buyButton;
        TextView nameText;

        ViewHolder(View rootView) {
            nameText = (TextView) rootView.findViewById(R.id.ib_nombre_bolsa);
            buyButton = (Button) rootView.findViewById(R.id.ib_btn_comprar);
        }


    }

    //Adaptador que dibuja las filas
    public class BagAdapter extends ArrayAdapter<Bag> {


        /**
         * Backed directly by the fragment's bags list, so no copy is kept.
         */
        public BagAdapter() {
            super(getActivity(), R.layout.item_bolsa, bags);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            String mens;
            // A null convertView means a new row must be inflated; otherwise the holder saved in
            // its tag is reused.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) appContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                convertView = inflater.inflate(R.layout.item_bolsa, parent, false);

                holder = new ViewHolder(convertView);
                convertView.setTag(holder);

                mens = "Creando una nueva fila";

            } else {
                holder = (ViewHolder) convertView.getTag();
                mens = "reciclando";
            }
            Log.d("DETECTAR", mens);
            //AÑADE EL TEXTO DEL PUNTO
            final Bag bag = bags.get(position);
            String mes = bag.getName();

            holder.nameText.setText(Html.fromHtml(mes));

            // Once inventory exists, the button shows the store's formatted price, looked up by
            // the bag's SKU.
            if (BagsFragment.this.inventory != null) {
                String prize = BagsFragment.this.inventory.getSkuDetails(bag.getSku()).getPrice();
                holder.buyButton.setText(prize);
            }else{
                // Fallback before or without inventory: the server price with " USD" appended.
                holder.buyButton.setText(bag.getPrice() + " USD");
            }


            // A new listener is set on every bind, so a recycled row always buys the bag now at
            // its position.
            holder.buyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startPurchase(bag.getId(), bag.getCredits(), bag.getSku());

                    String creditosJson = bag.getCredits();
                    // Saved in a static field on MainActivity so onManualPaymentResult can add
                    // this amount to the header total once the purchase is verified.
                    MainActivity.monto = creditosJson;
                    Log.d("Puntos", "Guarde este nuevo monto: " + MainActivity.monto);
                }
            });
            return convertView;
        }
    }




}
