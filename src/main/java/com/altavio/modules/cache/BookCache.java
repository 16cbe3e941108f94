/*
 * Keeps two separate stores of books. The first is a "selected books" map, kept as Gson JSON under
 * one ACache key. Each mutator reads the whole map, changes it and writes it all back, so calls
 * must not interleave. The second is the bookshelf, made of ActiveAndroid Book rows whose
 * read_last_update_at sets the shelf order. Its Observable-returning methods run their query only
 * on subscription.
 */
package com.altavio.modules.cache;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Delete;
import com.activeandroid.query.From;
import com.activeandroid.query.Select;
import com.google.gson.reflect.TypeToken;
import com.altavio.MainApplication;
import com.altavio.modules.pojo.book.Book;
import com.altavio.modules.pojo.book.BookShelf;
import com.altavio.utils.DateTimeUtils;
import com.altavio.utils.GsonHelper;
import com.altavio.utils.StringUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;

public enum BookCache {
    THIS;

    /**
     * Returns a LinkedHashMap keyed by book id, so the order in which books were selected survives
     * the JSON round trip; with nothing stored it returns an empty map.
     */
    public LinkedHashMap<Integer, Book> getSelectedBooksForMap() {
        String selectedBooks = MainApplication.getCache().getAsString("cache_books_selected");
        if (StringUtils.isNotEmpty(selectedBooks)) {
            return GsonHelper.THIS.getGson().fromJson(selectedBooks, new TypeToken<LinkedHashMap<Integer, Book>>() {
            }.getType());
        }
        return new LinkedHashMap<>();
    }

    public void setSelectedBooksByMap(LinkedHashMap<Integer, Book> selectedBooks) {
        if (selectedBooks == null) {
            selectedBooks = new LinkedHashMap<>();
        }
        LinkedHashMap<Integer, Book> merge = getSelectedBooksForMap();
        // Merge, not replace: stored entries not in the argument are kept, and same-id entries are
        // overwritten by the argument. A null argument just rewrites the stored map unchanged.
        merge.putAll(selectedBooks);
        MainApplication.getCache().put("cache_books_selected",
                GsonHelper.THIS.getGson().toJson(merge));
    }

    public void selectBook(Book book) {
        if (book == null) {
            return;
        }
        LinkedHashMap<Integer, Book> selectedBooks = getSelectedBooksForMap();
        // The first stored copy of a book wins here; selectBookWithUpdate is the variant that
        // overwrites it.
        if (selectedBooks.containsKey(book.id)) {
            return;
        }
        selectedBooks.put(book.id, book);
        MainApplication.getCache().put("cache_books_selected",
                GsonHelper.THIS.getGson().toJson(selectedBooks));
    }

    public void selectBookWithUpdate(Book book) {
        if (book == null) {
            return;
        }
        LinkedHashMap<Integer, Book> selectedBooks = getSelectedBooksForMap();
        // Overwriting an existing key in a LinkedHashMap keeps its original position, so an
        // updated book does not move to the end.
        selectedBooks.put(book.id, book);
        MainApplication.getCache().put("cache_books_selected",
                GsonHelper.THIS.getGson().toJson(selectedBooks));
    }

    public void selectBook(List<Book> books) {
        if (books == null) {
            return;
        }
        LinkedHashMap<Integer, Book> selectedBooks = getSelectedBooksForMap();
        for (Book book : books) {
            // Ids already selected, including duplicates within the same list, keep their first
            // copy; the map is written once after the loop.
            if (selectedBooks.containsKey(book.id)) {
                continue;
            }
            selectedBooks.put(book.id, book);
        }
        MainApplication.getCache().put("cache_books_selected",
                GsonHelper.THIS.getGson().toJson(selectedBooks));
    }

    public void unselectedBooks(int bookId) {
        LinkedHashMap<Integer, Book> selectedBooks = getSelectedBooksForMap();
        if (selectedBooks.containsKey(bookId)) {
            selectedBooks.remove(bookId);
        }
        // Written back even when the id was absent, which only re-serialises the same map.
        MainApplication.getCache().put("cache_books_selected",
                GsonHelper.THIS.getGson().toJson(selectedBooks));
    }

    public void clearSelectedBooks() {
        MainApplication.getCache().remove("cache_books_selected");
    }

    public void updateBookShelf(List<BookShelf> bookShelves) {
        if (bookShelves == null) {
            return;
        }
        ActiveAndroid.beginTransaction();
        try {
            for (BookShelf bookShelf : bookShelves) {
                String updated_at = bookShelf.updated_at;
                // drop fractional seconds before parsing
                if (updated_at.contains(".")) {
                    // Cuts everything from the first dot and restores the UTC marker, so a value
                    // ending "12:30:45.678Z" is parsed as "12:30:45Z".
                    updated_at = updated_at.substring(0, updated_at.indexOf(".")) + "Z";
                }
                Date date = DateTimeUtils.parseUTCDate(updated_at);
                bookShelf.book.read_last_update_at = date;
                // Each book row is saved inside one transaction, so a failure part-way rolls back
                // all earlier timestamps in the batch.
                bookShelf.book.save();
            }
            ActiveAndroid.setTransactionSuccessful();
        } finally {
            ActiveAndroid.endTransaction();
        }
    }

    public void updateBookShelf(Book book) {
        if (book == null) {
            return;
        }
        // Stamping the current time moves this book to the top of the shelf order used by
        // getBookShelves.
        book.read_last_update_at = new Date();
        book.save();
    }

    public Observable<List<BookShelf>> getBookShelves(final String bookName) {
        return Observable.create(new ObservableOnSubscribe<List<BookShelf>>() {
            @Override
            public void subscribe(ObservableEmitter<List<BookShelf>> observableEmitter) throws Exception {
                List<BookShelf> bookShelves = new ArrayList<>();
                From from = new Select().from(Book.class);
                if (StringUtils.isNotEmpty(bookName)) {
                    // The name is wrapped in % wildcards as a bound argument, so it matches
                    // anywhere in the name; an empty or null name returns every book.
                    from.where("name like ?", "%" + bookName + "%");
                }
                // Most recently touched books come first.
                from.orderBy("read_last_update_at desc");
                List<Book> books = from.execute();
                if (books != null && !books.isEmpty()) {
                    for (Book book : books) {
                        // Each BookShelf is built fresh with only its book set; fields such as
                        // updated_at stay unset here.
                        BookShelf bookShelf = new BookShelf();
                        bookShelf.book = book;
                        bookShelves.add(bookShelf);
                    }
                }
                observableEmitter.onNext(bookShelves);
            }
        });
    }

    public Observable<Book> updateBookReadCount(final int bookId, final int readCount) {
        return Observable.create(new ObservableOnSubscribe<Book>() {
            @Override
            public void subscribe(ObservableEmitter<Book> observableEmitter) throws Exception {
                Book book = new Select().from(Book.class).where("id = ?", bookId).executeSingle();
                if (book != null) {
                    book.read_count = readCount;
                    book.read_last_update_at = new Date();
                    book.save();
                    observableEmitter.onNext(book);
                }
                // Completes whether or not the id matched, so a missing book shows up as
                // completion with no item.
                observableEmitter.onComplete();
            }
        });
    }

    public Observable<Book> addToBookshelf(final Book book) {
        return Observable.create(new ObservableOnSubscribe<Book>() {
            @Override
            public void subscribe(ObservableEmitter<Book> observableEmitter) throws Exception {
                // Adding and re-adding both save the row and stamp it as just read, placing it
                // first on the shelf.
                book.read_last_update_at = new Date();
                book.save();
                observableEmitter.onNext(book);
            }
        });
    }

    public void deleteAllBookShelves() {
        new Delete().from(Book.class).execute();
    }

    public Observable<Integer> deleteBookShelf(final int bookId) {
        return Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(ObservableEmitter<Integer> observableEmitter) throws Exception {
                new Delete().from(Book.class).where("id = ?", bookId).execute();
                // Emits the id even if no row matched, so the emission does not prove a row was
                // deleted.
                observableEmitter.onNext(bookId);
            }
        });
    }

    public Observable<Book> getBookshelfById(final int bookId) {
        return Observable.create(new ObservableOnSubscribe<Book>() {
            @Override
            public void subscribe(ObservableEmitter<Book> observableEmitter) throws Exception {
                Book book = new Select().from(Book.class).where("id = ?", bookId).executeSingle();
                if (book != null) {
                    observableEmitter.onNext(book);
                } else {
                    // A missing book completes without a value; a found book is emitted and the
                    // stream is left open.
                    observableEmitter.onComplete();
                }
            }
        });
    }

    public boolean isInBookshelf(final int bookId) {
        return new Select().from(Book.class).where("id = ?", bookId).count() > 0;
    }
}
