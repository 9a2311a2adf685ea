package yo.lib.model.landscape;

import yo.lib.model.landscape.api.showcase.model.ServerShowcaseModel;

/**
 * The showcase as the server sent it: its JSON text and the model read from it.
 */
public final class ShowcaseResponseWrapper {
    private final String json;
    private final ServerShowcaseModel serverShowcase;

    public ShowcaseResponseWrapper(final String json, final ServerShowcaseModel serverShowcase) {
        // Both are held as given; nothing checks that the model was read from this json.
        this.json = json;
        this.serverShowcase = serverShowcase;
    }

    public String getJson() {
        return this.json;
    }

    public ServerShowcaseModel getServerShowcase() {
        return this.serverShowcase;
    }
}
