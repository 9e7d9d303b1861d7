/*
 * Checks that the sentiment endpoint relays the API's JSON judgement on success and answers a 5xx
 * when the API answers 400. Both answers are queued before either call and are consumed in order.
 * Only the first outside request is inspected: its path is plain /sentiment, without the token
 * from the service's own path, and it carries the body exactly as posted.
 */
package tws.command.center.command.center.controller;

import static org.assertj.core.api.Assertions.assertThat;

import okhttp3.mockwebserver.RecordedRequest;

import org.junit.jupiter.api.Test;
import org.springframework.http.MediaType;

class SentimentAnalisisControllerTest extends OutsideServicesTest {

    /**
     * The last segment must equal sentiment.path.token as registered by the base class.
     */
    static final String SENTIMENT = "/sentiment/test-sentiment-token";

    @Test
    void sentimentAnswersTheApisJudgementAndPassesOnItsError() throws InterruptedException {
        answer(200, "application/json", "{\"polarity\":\"positive\",\"score\":1.0}");
        answer(400, "application/json", "{\"error\":\"text is required\"}");

        client.post().uri(SENTIMENT).contentType(MediaType.APPLICATION_JSON).bodyValue("{\"text\":\"Estoy feliz\"}")
                .exchange().expectStatus().isOk().expectBody().json("{\"polarity\":\"positive\",\"score\":1.0}");
        client.post().uri(SENTIMENT).contentType(MediaType.APPLICATION_JSON).bodyValue("{}")
                .exchange().expectStatus().is5xxServerError();

        RecordedRequest request = request();
        assertThat(request.getPath()).isEqualTo("/sentiment");
        assertThat(request.getBody().readUtf8()).isEqualTo("{\"text\":\"Estoy feliz\"}");
    }
}
