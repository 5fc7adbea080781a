/*
 * Collects a card's number, holder name, optional CPF, security code and expiry, checks them, and
 * sends them through CadastrarCartaoService. The expiry comes from escolherValidade, which opens
 * the slider and stores the choice in validade; salvar refuses to send while validade is still
 * null. When the service's callback gets a successful reply, adicionarCartao appends the returned
 * card to ClienteCartoesObj. A notice is then shown, and dismissing it closes the screen.
 */
package br.com.cyverex.passenger.drivermachine.passageiro;

import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import br.com.cyverex.passenger.drivermachine.BaseFragmentActivity;
import br.com.cyverex.passenger.drivermachine.R;
import br.com.cyverex.passenger.drivermachine.obj.json.CadastroCartaoObj;
import br.com.cyverex.passenger.drivermachine.obj.shared.ClienteCartoesObj;
import br.com.cyverex.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.cyverex.passenger.drivermachine.obj.shared.FcmConfigObj;
import br.com.cyverex.passenger.drivermachine.servico.CadastrarCartaoService;
import br.com.cyverex.passenger.drivermachine.servico.core.ICallback;
import br.com.cyverex.passenger.drivermachine.util.DateSlider.CreditCardDateSlider;
import br.com.cyverex.passenger.drivermachine.util.StyleUtil;
import br.com.cyverex.passenger.drivermachine.util.Util;

import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Cadastro de cartao para pagar pelo app. A validade (mes e ano, do mes atual em diante) sai do
 * CreditCardDateSlider. O cartao cadastrado entra em ClienteCartoesObj, de onde as telas de cartoes
 * e de pagamento remontam suas listas ao voltar.
 */
public class CartaoActivity extends BaseFragmentActivity {

    private TextInputLayout txtFieldNumero, txtFieldNome, txtFieldCodigo;
    private EditText edtNumero, edtNome, edtCpf, edtCodigo;
    private TextView txtValidade;
    /**
     * Null until the slider returns a date. It blocks salvar until then, and later the slider
     * reopens on this choice.
     */
    private Calendar validade;
    private CadastrarCartaoService service;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cartao);

        ((TextView) findViewById(R.id.layModalTitle)).setText(R.string.cartao_titulo);
        findViewById(R.id.layVoltarModalBtn).setOnClickListener(v -> onBackPressed());
        txtFieldNumero = findViewById(R.id.txtFieldNumero);
        txtFieldNome = findViewById(R.id.txtFieldNome);
        txtFieldCodigo = findViewById(R.id.txtFieldCodigo);
        edtNumero = findViewById(R.id.edtNumero);
        edtNome = findViewById(R.id.edtNome);
        edtCpf = findViewById(R.id.edtCpf);
        edtCodigo = findViewById(R.id.edtCodigo);
        txtValidade = findViewById(R.id.txtValidade);
        txtValidade.setOnClickListener(v -> escolherValidade());
        Button btnSalvar = findViewById(R.id.btnSalvar);
        StyleUtil.drawThemeColoredButton(this, btnSalvar);
        btnSalvar.setOnClickListener(v -> salvar());

        // Only a successful CadastroCartaoObj with a response card is acted on. Any other reply
        // leaves the form open as typed, and the screen only finishes after the notice is
        // dismissed.
        service = new CadastrarCartaoService(this, (ICallback) (msg, resposta) -> {
            if (resposta instanceof CadastroCartaoObj && ((CadastroCartaoObj) resposta).isSuccess() && ((CadastroCartaoObj) resposta).getResponse() != null) {
                adicionarCartao(((CadastroCartaoObj) resposta).getResponse());
                Util.showMessageAviso(this, R.string.cartaoCriadoTitlulo, (m, o) -> finish());
            }
        });
    }

    private void escolherValidade() {
        // minimo is now and maximo is 20 years ahead. Both are passed as the slider's bounds, and
        // minimo is also the starting date when nothing was chosen yet.
        Calendar minimo = Calendar.getInstance(), maximo = Calendar.getInstance();
        maximo.add(Calendar.YEAR, 20);
        new CreditCardDateSlider(this, (view, data) -> {
            validade = data;
            // Calendar months start at zero, so March 2027 shows as "03/2027".
            txtValidade.setText(String.format(Locale.US, "%02d/%d", data.get(Calendar.MONTH) + 1, data.get(Calendar.YEAR)));
            // Clears the error that salvar puts on this field when no expiry was chosen.
            txtValidade.setError(null);
        }, validade != null ? validade : minimo, minimo, maximo).show();
    }

    private static String digitos(EditText campo) {
        // Removes every non-digit, so "4111 1111-1111 1111" becomes 16 digits. It is used for the
        // number, the code and the CPF.
        return Util.getSafeString(campo.getText()).replaceAll("\\D", "");
    }

    /**
     * Sets or clears the field's error and returns the same flag, so the checks can be chained.
     */
    private static boolean validar(TextInputLayout campo, boolean valido, String erro) {
        campo.setError(valido ? null : erro);
        return valido;
    }

    private void salvar() {
        String numero = digitos(edtNumero);
        String nome = Util.getSafeString(edtNome.getText()).trim();
        String codigo = digitos(edtCodigo);
        String vazio = getString(R.string.campo_nao_pode_ser_vazio);
        // The non-short-circuit & runs every check, so all bad fields show their errors at once.
        // The number must have 13 to 19 digits, the name must be non-blank after trimming, and the
        // code needs at least 3 digits with no upper limit.
        boolean ok = validar(txtFieldNumero, numero.length() >= 13 && numero.length() <= 19, getString(R.string.cartao_numero_invalido))
                & validar(txtFieldNome, !nome.isEmpty(), vazio)
                & validar(txtFieldCodigo, codigo.length() >= 3, vazio);
        // The expiry is a TextView, not a TextInputLayout, so it is checked apart from validar.
        if (validade == null) {
            txtValidade.setError(vazio);
            ok = false;
        }
        if (!ok) {
            return;
        }
        Util.hideKeyboard(edtNumero);
        // The CPF is optional: an empty value is sent as null rather than "".
        String cpf = digitos(edtCpf);
        CadastroCartaoObj obj = new CadastroCartaoObj();
        obj.setUser_id(FcmConfigObj.carregar(this).getToken());
        obj.setCliente_id(ClienteSetupObj.carregar(this).getClienteID());
        obj.setNumero_cartao(numero);
        obj.setNome_portador(nome);
        obj.setCpfPortador(cpf.isEmpty() ? null : cpf);
        // The month is padded to two digits and the year kept at four, so January 2030 gives "01"
        // and "2030".
        obj.setMes_expiracao(String.format(Locale.US, "%02d", validade.get(Calendar.MONTH) + 1));
        obj.setAno_expiracao(String.valueOf(validade.get(Calendar.YEAR)));
        obj.setCodigo_verificacao(codigo);
        // A false return shows the connection notice. A true one means the result will come later
        // through the callback set in onCreate.
        if (!service.enviar(obj)) {
            Util.showMessageAviso(this, R.string.internetNOK);
        }
    }

    /**
     * Copies the stored array into a list, appends the card and writes a new array back. A null
     * array counts as empty, and duplicates are not checked.
     */
    private void adicionarCartao(ClienteCartoesObj.CartaoObj cartao) {
        ClienteCartoesObj cartoesObj = ClienteCartoesObj.getInstance(this);
        List<ClienteCartoesObj.CartaoObj> cartoes = new ArrayList<>();
        if (cartoesObj.getCartoes() != null) {
            cartoes.addAll(Arrays.asList(cartoesObj.getCartoes()));
        }
        cartoes.add(cartao);
        cartoesObj.setCartoes(cartoes.toArray(new ClienteCartoesObj.CartaoObj[0]));
    }
}
