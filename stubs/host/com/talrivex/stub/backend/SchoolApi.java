// Part of the backend stand-in (stubs/host, a test source root): not part of the app.
package com.talrivex.stub.backend;

/**
 * The investment school's articles: the news list path asked with a section. The news list asked
 * by type (notices, banners, ads) stays with the route registered before this one.
 */
final class SchoolApi {

    static final String NEWS_LIST = "/user/newsArticle/newsListBySection";

    private SchoolApi() {
    }

    static void register(Backend backend) {
        final Backend.Route news = backend.routeOf(NEWS_LIST);
        backend.route(NEWS_LIST, call -> {
            if (call.param("section") == null) {
                return news == null ? Reply.fail(400, "缺少栏目") : news.handle(call);
            }
            return Reply.ok(PromoterApi.page(call.state.articles(call.intParam("section", 0)), call));
        });
    }
}
