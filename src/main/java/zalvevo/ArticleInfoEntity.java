package zalvevo;

import java.util.List;

import javax.persistence.ElementCollection;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.NamedQuery;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;

@Entity
@NamedQuery(name = "ArticleInfoEntity.findAllArticleInfo", query = "SELECT a FROM ArticleInfoEntity a")
@Getter
@NoArgsConstructor
@AllArgsConstructor
public class ArticleInfoEntity {
    @Id
    String url;
    String title;
    String stockName;
    String date;
    String publisher;
    int sentiment;
    @ElementCollection(fetch = FetchType.EAGER)
    List<String> negativeWords;
    @ElementCollection(fetch = FetchType.EAGER)
    List<String> positiveWords;
}
