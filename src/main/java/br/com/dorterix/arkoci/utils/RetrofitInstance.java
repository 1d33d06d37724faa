/*
 * Builds and caches two Retrofit clients whose base URL is the address stored in preferences and
 * read through UiUtils.getPreference. One uses OkHttp's default timeouts; the other uses
 * 180-second read and connect timeouts for slow calls. Each getter reuses its cached instance
 * unless none exists or the stored address no longer matches its base URL, in which case it builds
 * a new one. Both share the Jackson setup from configureMapper, which writes and reads
 * java.util.Date as "dd/MM/yyyy" text and limits which bean members are bound.
 */
package br.com.dorterix.arkoci.utils;

import android.content.Context;

import br.com.dorterix.arkoci.R;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.module.SimpleModule;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.jackson.JacksonConverterFactory;

/***
 * Classe responsável por gerenciar a instância do Retrofit.
 */
public class RetrofitInstance {

    // Variável que guarda o formato da data
    private static final String FORMAT_DATE = "dd/MM/yyyy";

    // instâncias
    private static Retrofit retrofitBasicTimeout;
    /**
     * Cached separately from the basic instance because it carries its own OkHttpClient. The two
     * are rebuilt independently.
     */
    private static Retrofit retrofitLargeTimeout;

    /***
     * Método que retorna a instância do Retrofit baseado no IP.
     */
    public static Retrofit getBasicTimeoutInstance(Context context) {
        // Retrofit requires a non-null base URL ending in "/", so a missing or malformed stored
        // address makes build throw.
        String ipAddress = UiUtils.getPreference(context, null, context.getString(R.string.config_ip_address), null);

        // Built again when the address preference has changed since the last build.
        if (retrofitBasicTimeout == null || !retrofitBasicTimeout.baseUrl().toString().equals(ipAddress)) {
            retrofitBasicTimeout = new Retrofit.Builder()
                    .baseUrl(ipAddress)
                    .addConverterFactory(JacksonConverterFactory.create(configureMapper()))
                    .build();
        }
        return retrofitBasicTimeout;
    }

    public static Retrofit getLargeTimeoutInstance(Context context) {
        // The OkHttpClient below is created on every call, but it is only attached when the cached
        // instance is rebuilt.
        String ipAddress = UiUtils.getPreference(context, null, context.getString(R.string.config_ip_address), null);

        // Classe que gerencia o Timeout do Retrofit
        OkHttpClient httpClient = new OkHttpClient.Builder()
                .readTimeout(180, TimeUnit.SECONDS)
                .connectTimeout(180, TimeUnit.SECONDS)
                .build();

        if (retrofitLargeTimeout == null || !retrofitLargeTimeout.baseUrl().toString().equals(ipAddress)) {
            retrofitLargeTimeout = new Retrofit.Builder()
                    .baseUrl(ipAddress)
                    .addConverterFactory(JacksonConverterFactory.create(configureMapper()))
                    .client(httpClient)
                    .build();
        }
        return retrofitLargeTimeout;
    }

    /***
     * Método que configura o mecanismo de serialização e desserialização dos
     * objetos que serão trafegados.
     */
    private static ObjectMapper configureMapper() {

        // Módulo responsável por remapear no padrão proposto as datas enviadas
        // para o servidor.
        SimpleModule serializeModule = new SimpleModule("DateFormat");

        // Cria serializador
        serializeModule.addSerializer(Date.class, new JsonSerializer<Date>() {
            // SimpleDateFormat is not thread-safe, so this single shared instance is used only
            // inside the synchronized serialize method.
            private SimpleDateFormat dateFormat = new SimpleDateFormat(
                    FORMAT_DATE);

            @Override
            public synchronized void serialize(Date date, JsonGenerator jsonGenerator,
                                  SerializerProvider serializerProvider) throws IOException {
                // Only the day, month and year are written, so the time of day is not sent.
                jsonGenerator.writeString(dateFormat.format(date));
            }
        });

        // Módulo responsável por remapear no padrão proposto as datas retornadas
        // do servidor.
        SimpleModule deserializeModule = new SimpleModule("DateFormat");

        // Cria deserializador
        deserializeModule.addDeserializer(Date.class, new JsonDeserializer<Date>() {
            @Override
            public Date deserialize(JsonParser jsonparser,
                                    DeserializationContext deserializationcontext)
                    throws IOException {
                // A new formatter for each call avoids sharing a SimpleDateFormat between threads
                // without locking.
                SimpleDateFormat formatter = new SimpleDateFormat(
                        FORMAT_DATE);
                String date = jsonparser.getText();
                try {
                    return formatter.parse(date);
                } catch (ParseException e) {
                    // A value that does not start with "dd/MM/yyyy" surfaces as an unchecked
                    // exception from the response conversion.
                    throw new RuntimeException(e);
                }
            }
        });

        // Configuração do ObjectMapper
        ObjectMapper objectMapper = new ObjectMapper();
        // JSON fields with no matching property are ignored instead of failing the call.
        objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        objectMapper.configure(SerializationFeature.INDENT_OUTPUT, true);
        objectMapper.configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);
        // With setter and field detection off, setters and fields are used only when annotated,
        // while public getters are still auto-detected for writing.
        objectMapper.configure(MapperFeature.AUTO_DETECT_SETTERS, false);
        objectMapper.configure(MapperFeature.USE_ANNOTATIONS, true);
        objectMapper.configure(MapperFeature.AUTO_DETECT_FIELDS, false);
        objectMapper.configure(JsonGenerator.Feature.AUTO_CLOSE_JSON_CONTENT, true);
        // A lone value where a collection is expected is read as a one-element collection, for
        // example "x" for a list becomes ["x"].
        objectMapper.configure(DeserializationFeature.ACCEPT_SINGLE_VALUE_AS_ARRAY, true);
        objectMapper.configure(SerializationFeature.WRITE_SINGLE_ELEM_ARRAYS_UNWRAPPED, false);
        objectMapper.configure(SerializationFeature.WRITE_CHAR_ARRAYS_AS_JSON_ARRAYS, false);

        // Registra serializadores
        objectMapper.registerModule(serializeModule);
        objectMapper.registerModule(deserializeModule);

        return objectMapper;

    }
}
